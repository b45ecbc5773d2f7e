/*
 * Stand-in for ACProgress (cc.cloudist.acplibrary): the constants of its progress dialogs.
 */
package cc.cloudist.acplibrary;

public class ACProgressConstant {
    public static final int DIRECT_CLOCKWISE = 0;
}
