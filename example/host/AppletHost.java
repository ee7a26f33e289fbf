package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.ztmPlayer;

/**
 * A short host for the applet, standing in for the browser: a Frame, an AppletStub and an
 * AppletContext. Parameters come as name=value arguments, width and height as in an applet tag;
 * the document base is the current folder; showDocument and showStatus print what they get.
 */
public class AppletHost extends Frame implements AppletStub, AppletContext {
    private final Map<String, String> params = new HashMap<>();
    private final Applet applet;

    public AppletHost(Applet applet, String... args) {
        super(applet.getClass().getName());
        for (String a : args) {
            params.put(a.substring(0, a.indexOf('=')).toLowerCase(), a.substring(a.indexOf('=') + 1));
        }
        this.applet = applet;
        applet.setStub(this);
        add(applet);

        // Shown with the applet in it before init, as a browser does.
        addNotify();
        Insets in = getInsets();
        setSize(Integer.parseInt(params.getOrDefault("width", "320")) + in.left + in.right,
                Integer.parseInt(params.getOrDefault("height", "256")) + in.top + in.bottom);
        setVisible(true);
        validate();
        applet.init();
        applet.validate();
        applet.start();

        // Stopped off the event thread, as a browser does, so its dialogs stay usable meanwhile.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                new Thread(() -> {
                    applet.stop();
                    applet.destroy();
                    dispose();
                }).start();
            }
        });
    }

    public static void main(String[] args) {
        new AppletHost(new ztmPlayer(), args).addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent we) {
                System.exit(0);
            }
        });
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        try {
            return new File("").getAbsoluteFile().toURI().toURL();
        } catch (MalformedURLException mue) {
            throw new IllegalStateException(mue);
        }
    }

    public URL getCodeBase() {
        return getDocumentBase();
    }

    public String getParameter(String name) {
        return params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return getToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " " + target);
    }

    public void showStatus(String status) {
        System.out.println("showStatus " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
