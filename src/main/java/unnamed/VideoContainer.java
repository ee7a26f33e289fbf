/*
 * Lays out a video canvas and a controls component by hand, with a null layout. setSize works out
 * the area left after the controls, sizes and centres the video in it, and gives the controls the
 * whole bounds. Mouse events from both the container and the video go to the controls. setBounds
 * calls setSize, and setSize then calls only super.setBounds, so the two never recurse.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;

public class VideoContainer extends Container {
    private Controls controls;
    private VideoCanvas video;
    private boolean hasVideo;
    private boolean hasControls;
    private boolean keepAspect;
    private Dimension contentSize;
    private int offsetX;
    private int offsetY;
    private int videoX;
    private int videoY;
    private int videoHeight;
    private int videoWidth;

    public VideoContainer(VideoCanvas v, Controls c) {
        contentSize = new Dimension();
        setLayout(null);
        hasVideo = null != v;
        hasControls = null != c;
        // The order in which video and controls are added depends on the
        // runtime environment
        if (0 > System.getProperty(I.I_2.I(183), "")
                .indexOf(I.I_2.I(437)) && ztmPlayer.hasBufferedImage) {
            if (hasVideo) {
                add(v);
            }
            if (hasControls) {
                add(c, -1);
            }
        } else {
            if (hasControls) {
                add(c);
            }
            if (hasVideo) {
                add(v, -1);
            }
        }

        video = v;
        controls = c;

        if (hasControls) {
            addMouseListener(c);
            addMouseMotionListener(c);
        }
        // Registering on the video as well lets mouse input over the video area still reach the
        // controls.
        if (hasVideo && hasControls) {
            video.addMouseListener(c);
            video.addMouseMotionListener(c);
        }
    }

    public final void setKeepAspect(boolean a) {
        keepAspect = a;
    }

    public final void setSize(Dimension s) {
        setSize(s.width, s.height);
    }

    /**
     * Sizes under 16 are raised to 16. When controls are present, thickness() pixels are reserved
     * along one edge chosen by placement(). A placement() outside 0..3 leaves contentSize and the
     * offsets from the previous call.
     */
    public final void setSize(int width, int height) {
        if (width < 16) {
            width = 16;
        }
        if (height < 16) {
            height = 16;
        }

        // Hidden controls are treated like no controls, so the content gets the full size.
        if (hasControls && controls.shown()) {
            // Leave room for the controls, depending on their placement
            if (1 == controls.placement()) {
                contentSize.width = width;
                contentSize.height = height - controls.thickness();
                offsetY = offsetX = 0;
            }
            // Placement 0 reserves the strip at the top, so the video is shifted down by
            // thickness(). Placement 2 reserves the left strip and shifts it right.
            if (0 == controls.placement()) {
                contentSize.width = width;
                contentSize.height = height - controls.thickness();
                offsetY = controls.thickness();
                offsetX = 0;
            }
            if (2 == controls.placement()) {
                contentSize.width = width - controls.thickness();
                contentSize.height = height;
                offsetY = offsetX = 0;
                offsetX = controls.thickness();
            }
            if (3 == controls.placement()) {
                contentSize.width = width - controls.thickness();
                contentSize.height = height;
                offsetY = offsetX = 0;
            }
        } else {
            contentSize.width = width;
            contentSize.height = height;
            offsetX = 0;
            offsetY = 0;
        }

        // If thickness() is at least the size, the full size is used instead; for example, height
        // 20 with thickness 24 gives -4, which becomes 20.
        if (0 >= contentSize.width) {
            contentSize.width = width;
        }
        if (0 >= contentSize.height) {
            contentSize.height = height;
        }

        if (hasVideo) {
            Dimension d = video.videoSize();
            if (keepAspect) {
                double scalex = contentSize.width / (double) d.width;
                double scaley = contentSize.height / (double) d.height;
                // The axis that limits the fit is chosen. For example, a 320x240 video in 640x360
                // content has a ratio of 1.33, below 1.78, so scaley 1.5 gives 480x360.
                double scale = ((d.width / (double) d.height) > (contentSize.width
                        / (double) contentSize.height)) ? scalex
                        : scaley;
                videoWidth = (int) (scale * d.width);
                videoHeight = (int) (scale * d.height);
            } else {
                videoWidth = d.width;
                videoHeight = d.height;
            }

            // Centring in the example gives videoX = (640 - 480) / 2 = 80. A zero size leaves the
            // position at 0.
            if ((videoWidth < contentSize.width) && (0 != videoWidth)) {
                videoX = (contentSize.width - videoWidth) / 2;
            } else {
                videoX = 0;
            }

            if ((videoHeight < contentSize.height) && (0 != videoHeight)) {
                videoY = (contentSize.height - videoHeight) / 2;
            } else {
                videoY = 0;
            }

            video.setBounds(offsetX + videoX, offsetY + videoY, videoWidth,
                videoHeight);
        }

        if (hasControls) {
            // The controls span the whole container and so overlap the video area.
            controls.setBounds(0, 0, width, height);
        }
        // Component.setSize would call setBounds below, and that calls this.
        super.setBounds(getX(), getY(), width, height);
    }

    public final synchronized void setBounds(int x, int y, int width,
        int height) {
        // setSize does the layout and sets the size, and the call below then applies the new
        // position.
        setSize(width, height);
        super.setBounds(x, y, width, height);
    }

    /**
     * Aspect keeping is turned off and layout is re-run at the current size. That layout still
     * takes its dimensions from video.videoSize().
     */
    public final void setVideoSize(int w, int h) {
        videoWidth = w;
        videoHeight = h;
        setKeepAspect(false);
        video.setSize(w, h);
        setSize(this.getSize().width, this.getSize().height);
    }
}
