/*
 * Holds fixed integer arrays together with named int constants that give positions inside them, so
 * callers can read an element by a named index instead of a bare number. Each index constant's
 * numeric suffix equals its value, and it belongs to the array with the same prefix:
 * badgeAttrIndex to badgeAttrIds, toolbarAttrIndex to toolbarAttrIds, tintAttrIndex to
 * tintAttrIds, singleAttrIndex0 to singleAttrIds. Every array is in ascending order. Inserting or
 * removing an element shifts the positions that later constants point at.
 */
package unnamed;

public abstract class AttrIds {
    /**
     * Positions in badgeAttrIds, which has 43 elements, so valid indices run 0 to 42;
     * badgeAttrIndex42 picks its last element, 2130970064.
     */
    public static final int badgeAttrIndex12 = 12;
    public static final int badgeAttrIndex15 = 15;
    public static final int badgeAttrIndex16 = 16;
    public static final int badgeAttrIndex17 = 17;
    public static final int badgeAttrIndex18 = 18;
    public static final int badgeAttrIndex19 = 19;
    public static final int badgeAttrIndex20 = 20;
    public static final int badgeAttrIndex26 = 26;
    public static final int badgeAttrIndex27 = 27;
    public static final int badgeAttrIndex28 = 28;
    public static final int badgeAttrIndex29 = 29;
    public static final int badgeAttrIndex30 = 30;
    public static final int badgeAttrIndex31 = 31;
    public static final int badgeAttrIndex32 = 32;
    public static final int badgeAttrIndex33 = 33;
    public static final int badgeAttrIndex34 = 34;
    public static final int badgeAttrIndex35 = 35;
    public static final int badgeAttrIndex36 = 36;
    public static final int badgeAttrIndex37 = 37;
    public static final int badgeAttrIndex38 = 38;
    public static final int badgeAttrIndex39 = 39;
    public static final int badgeAttrIndex42 = 42;
    /**
     * Positions in the 53-element toolbarAttrIds, indices 0 to 52. A value can sit at different
     * positions in different arrays: toolbarAttrIds[28] and singleAttrIds[0] both hold 2130969674,
     * so an index is only meaningful for its own array.
     */
    public static final int toolbarAttrIndex3 = 3;
    public static final int toolbarAttrIndex4 = 4;
    public static final int toolbarAttrIndex9 = 9;
    public static final int toolbarAttrIndex13 = 13;
    public static final int toolbarAttrIndex14 = 14;
    public static final int toolbarAttrIndex15 = 15;
    public static final int toolbarAttrIndex16 = 16;
    public static final int toolbarAttrIndex22 = 22;
    public static final int toolbarAttrIndex28 = 28;
    public static final int toolbarAttrIndex35 = 35;
    public static final int toolbarAttrIndex38 = 38;
    public static final int toolbarAttrIndex42 = 42;
    public static final int toolbarAttrIndex45 = 45;
    public static final int toolbarAttrIndex50 = 50;
    public static final int toolbarAttrIndex51 = 51;

    /**
     * Only valid index of the one-element singleAttrIds.
     */
    public static final int singleAttrIndex0 = 0;
    /**
     * Cover every position of the 14-element tintAttrIds, 0 through 13; for example,
     * tintAttrIds[tintAttrIndex5] is 2130969623.
     */
    public static final int tintAttrIndex0 = 0;
    public static final int tintAttrIndex1 = 1;
    public static final int tintAttrIndex2 = 2;
    public static final int tintAttrIndex3 = 3;
    public static final int tintAttrIndex4 = 4;
    public static final int tintAttrIndex5 = 5;
    public static final int tintAttrIndex6 = 6;
    public static final int tintAttrIndex7 = 7;
    public static final int tintAttrIndex8 = 8;
    public static final int tintAttrIndex9 = 9;
    public static final int tintAttrIndex10 = 10;
    public static final int tintAttrIndex11 = 11;
    public static final int tintAttrIndex12 = 12;
    public static final int tintAttrIndex13 = 13;
    /**
     * Lower positions in badgeAttrIds, declared apart from the higher ones above. Together the two
     * groups still skip some positions, such as 0, 1, 3 to 5, 13 and 14.
     */
    public static final int badgeAttrIndex2 = 2;
    public static final int badgeAttrIndex6 = 6;
    public static final int badgeAttrIndex7 = 7;
    public static final int badgeAttrIndex8 = 8;
    public static final int badgeAttrIndex9 = 9;
    public static final int badgeAttrIndex10 = 10;
    public static final int badgeAttrIndex11 = 11;

    public static final int[] singleAttrIds = {2130969674};

    public static final int[] tintAttrIds = {2130968619, 2130968620, 2130968687, 2130968688, 2130968727, 2130969623,
            2130969624, 2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130970002, 2130970046};

    /**
     * Has 23 elements and no index constants of its own. Every value of tintAttrIds also appears
     * here, but at shifted positions: 2130969623 is index 5 there and index 6 here.
     */
    public static final int[] cardAttrIds = {2130968619, 2130968620, 2130968687, 2130968688, 2130968727, 2130968941,
            2130969623, 2130969624, 2130969673, 2130969689, 2130969690, 2130969691, 2130969692, 2130969693, 2130969747,
            2130969748, 2130969749, 2130969750, 2130969751, 2130969753, 2130969969, 2130970002, 2130970046};

    /**
     * Starts with several of the same values as tintAttrIds, again at other positions; for
     * instance, 2130969623 is tintAttrIds[5] but badgeAttrIds[13].
     */
    public static final int[] badgeAttrIds = {2130968619, 2130968620, 2130968638, 2130968687, 2130968688, 2130968727,
            2130968941, 2130969109, 2130969163, 2130969164, 2130969575, 2130969611, 2130969622, 2130969623, 2130969624,
            2130969638, 2130969670, 2130969671, 2130969672, 2130969673, 2130969676, 2130969689, 2130969690, 2130969691,
            2130969692, 2130969693, 2130969747, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752, 2130969753,
            2130969754, 2130969756, 2130969757, 2130969820, 2130969821, 2130969969, 2130969970, 2130970002, 2130970046,
            2130970064};

    /**
     * The longest array, at 53 values; its last element, 2130970064, is also the last element of
     * badgeAttrIds.
     */
    public static final int[] toolbarAttrIds = {2130968619, 2130968620, 2130968638, 2130968644, 2130968656, 2130968687,
            2130968688, 2130968727, 2130968941, 2130968987, 2130969109, 2130969163, 2130969164, 2130969183, 2130969184,
            2130969213, 2130969259, 2130969575, 2130969611, 2130969622, 2130969623, 2130969624, 2130969625, 2130969638,
            2130969670, 2130969671, 2130969672, 2130969673, 2130969674, 2130969676, 2130969689, 2130969690, 2130969691,
            2130969692, 2130969693, 2130969746, 2130969751, 2130969752, 2130969753, 2130969754, 2130969756, 2130969757,
            2130969758, 2130969820, 2130969821, 2130969826, 2130969969, 2130969970, 2130970002, 2130970046, 2130970051,
            2130970052, 2130970064};
}
