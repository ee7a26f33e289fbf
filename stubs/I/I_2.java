package I;

/**
 * Stand-in for the string table that the player's code reads its hidden strings from. It decodes
 * nothing: every id gives "#" followed by the id.
 */
public final class I_2 {

   public static String I(int id) {
      return "#" + id;
   }
}
