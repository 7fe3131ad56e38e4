/*
 * Caches plain Dialog label fonts for sizes 1 to 50, indexed directly by size; any other size gets
 * a fresh bold font five points below the user's preferred size.
 */
package zalmevel.core.gui.tools;

import zalmevel.core.preferences.UserPreferences;

import java.awt.Font;

public class Fonts {

    private static Font [] fonts = new Font [ 51 ];

    private static String labelFont = "Dialog";

    public static Font getLabelFont ( int idx ) {
        if ( idx > 0 && idx <= 50 ) {
            if ( fonts [ idx ] == null ) {
                fonts [ idx ] = new Font ( labelFont, Font.PLAIN, idx );
            }
            return fonts [ idx ];
        }
        return new Font ( Fonts.labelFont, Font.BOLD, UserPreferences.instance().getFontSize()-5 );
    }

}
