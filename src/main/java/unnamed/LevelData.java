/*
 * Holds fixed per-level numbers: a stage width and height chosen by level, a table of three-int
 * rows looked up by tile type and position, and a second table of int rows. The setWidthFor and
 * setHeightFor calls store their result in a field and return it, so an unknown level returns
 * whatever the previous call left there. getTileData turns a tile type and a position within that
 * type into a row index.
 */
package unnamed;

public final class LevelData {

    /**
     * The defaults 32 and 18 match level 1 and are returned for an unknown level until a known
     * level is set.
     */
    private int stageWidth = 32;
    private int stageHeight = 18;
    /**
     * Every row holds three ints and is reached only through the index arithmetic in getTileData.
     */
    private int[][] tileEntries;
    /**
     * Rows differ in length: the first holds six ints and each of the rest holds three.
     */
    int[][] tables;

    public LevelData() {

        tileEntries = new int[][]{
            {3,17,0},
            {0,0,-1},
            {0,0,-1},
            {26,33,4},
            {35,15,5},
            {0,0,-1},
            {1,17,7},
            {4,26,5},
            {0,0,-1},
            {0,0,-1},
            {31,25,5},
            {57,28,6},
            {0,0,-1}
            ,{0,0,-1},
            {26,59,5},
            {27,44,5},
            {0,0,-1},
            {0,0,-1},
            {43,31,5},
            {14,31,7},
            {0,0,-1},
            {0,0,-1},
            {43,31,5},
            {33,42,5},
            {0,0,-1},
            {0,0,-1},
            {37,64,5},
            {31,50,5},
            {0,0,-1},
            {0,0,-1},
            {45,49,5},
            {24,43,5},
            {0,0,-1},
            {0,0,-1},
            {55,28,5},
            {18,32,5},
            {0,0,-1},
            {0,0,-1},
            {33,35,5},
            {13,20,7},
            {13,20,7},
            {0,0,-1},
            {41,16,5},
            {41,19,7},
            {0,0,-1},
            {0,0,-1},
            {32,37,5},
            {19,34,5},
            {0,0,-1},
            {0,0,-1},
            {44,20,5},
            {18,27,2},
            {0,0,-1},
            {0,0,-1},
            {45,19,5},
            {16,31,5},
            {0,0,-1},
            {0,0,-1},
            {43,18,5},
            {10,22,0},
            {44,31,5},
            {28,31,7}
            ,{32,35,5},
            {12,23,0},
            {34,27,5},
            {43,19,5},
            {43,25,5},
            {27,26,5},
            {42,26,5},
            {27,35,5},
            {42,27,5},
            {22,31,5},
            {0,0,-1},
            {0,0,-1},
            {44,31,5}

        };

        tables = new int[][]{
            {2, -4, 5, 5, 5, 3},
            {5, 3, 14},
            {14,-9,0},
            {15, 6, 5},
            {-2, -14,0},
            {15, -2, -1},
            {18, -7, 3},
            {4, -4, -4},
            {8, -7, -1},
            {6, -8,0},
            {8, -11,2},
            {12, -8, -4},
            {9,-8,0},
            {9, -10, -2},
            {8,0,0},
            {8,0,0},
            {16,0,0},
            {4,0,0},
            {8,0,0},
            {5,0,0},
            {0,-8,13}

        };


    }

    /**
     * Levels 0 to 7 assign a width; any other level leaves the field unchanged and returns it. For
     * example, level 5 gives 5.
     */
    public final int setWidthFor(int level) {

        switch (level) {

            case 0:
                stageWidth = 26;
                break;
            case 1:
                stageWidth = 32;
                break;
            case 2:
                stageWidth = 26;
                break;
            case 3:
                stageWidth = 19;
                break;
            case 4:
                stageWidth = 12;
                break;
            case 5:
                stageWidth = 5;
                break;
            case 6:
                stageWidth = 12;
                break;
            case 7:
                stageWidth = 19;
                break;

        }

        return stageWidth;
    }

    /**
     * Level 5 gives 16 here, so that stage is 5 by 16; levels outside 0 to 7 return the last
     * stored height.
     */
    public final int setHeightFor(int level) {

        switch (level) {

            case 0:
                stageHeight = 26;
                break;
            case 1:
                stageHeight = 18;
                break;
            case 2:
                stageHeight = 12;
                break;
            case 3:
                stageHeight = 3;
                break;
            case 4:
                stageHeight = 12;
                break;
            case 5:
                stageHeight = 16;
                break;
            case 6:
                stageHeight = 26;
                break;
            case 7:
                stageHeight = 30;
                break;

        }

        return stageHeight;
    }

    public final int[] getTileData(int tileType, int k) {
        // types 1..13 own four entries each, 14..19 two each, 20 starts at 71
        if (tileType >= 1 && tileType <= 13) {
            // For example, type 2 with k 0 gives 7 + 4 = 11, the row {57,28,6}.
            k += 7 + 4 * (tileType - 1);
        } else if (tileType > 13 && tileType < 20) {
            // For example, type 14 with k 1 gives 1 + 59 = 60, the row {44,31,5}.
            k += 59 + 2 * (tileType - 14);
        } else if (tileType == 20) {
            k += 71;
        }

        // Types 0, negative or above 20 use k as the row directly. k is not checked, so an index
        // outside the table throws ArrayIndexOutOfBoundsException. The row array itself is
        // returned, so changing it changes the table.
        return tileEntries[k];
    }
}
