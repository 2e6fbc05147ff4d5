/*
 * Holds the fixed data for 32 maps and answers queries about whichever map the static currentMap
 * selects. Each map has a name, a group of six-byte layout rows, and optional tile tables, and
 * every instance getter indexes them through currentMap. Maps 1 to 28 use the grass background and
 * grass tile tables, while maps 29 to 32 use the room ones; getBackgroundPath and containsTile
 * both switch on the same threshold of 29. Callers set currentMap to a value from 1 to 32 before
 * calling the getters, and resetMap puts it back to 1. extractByte is a standalone helper that
 * pulls one byte out of an int.
 */
package unnamed;

public final class MapData {
    /**
     * Shared by every instance and read by all the map getters, so changing it switches the map
     * for all of them at once. Valid values are 1 to 32: getMapName and getLayout subtract one to
     * index their arrays, so 0 or anything above 32 throws ArrayIndexOutOfBoundsException.
     */
    public static byte currentMap = (byte)1;

    /**
     * One row per map in map-number order, so map n is row n-1. Column 0 is a resource path and
     * column 1 is the display name; getMapName reads only column 1.
     */
    private String[][] mapNames = {
            {"/res/map/map/1","预言者之森"},
            {"/res/map/map/2","雅美尔入口"},
            {"/res/map/map/3","雅美尔草原"},
            {"/res/map/map/4","南斯平原东"},
            {"/res/map/map/5","南斯平原西"},
            {"/res/map/map/6","西林地入口"},
            {"/res/map/map/7","北峻山林"},
            {"/res/map/map/8","雅美尔雨林"},
            {"/res/map/map/9","雅美尔腹地"},
            {"/res/map/map/10","艾雷遗迹"},
            {"/res/map/map/11","南斯荒地"},
            {"/res/map/map/12","南斯腹地"},
            {"/res/map/map/13","西林地中部"},
            {"/res/map/map/14","西林地深处"},
            {"/res/map/map/15","伊萨山洞"},
            {"/res/map/map/16","西斯雪山口"},
            {"/res/map/map/17","西斯雪山"},
            {"/res/map/map/18","雅美尔瀑布"},
            {"/res/map/map/19","雅美尔河床"},
            {"/res/map/map/20","艾雷遗迹"},
            {"/res/map/map/21","米亚沙漠"},
            {"/res/map/map/22","米亚绿洲"},
            {"/res/map/map/23","盖尔遗迹"},
            {"/res/map/map/24","伊萨溶洞口"},
            {"/res/map/map/25","伊萨溶洞"},
            {"/res/map/map/26","黑暗领地"},
            {"/res/map/map/27","冰封之地"},
            {"/res/map/map/28","遗忘者之地"},
            {"/res/map/map/29","预言屋"},
            {"/res/map/map/30","莉莉丝的家"},
            {"/res/map/map/31","道具屋"},
            {"/res/map/map/32","合成屋"}
    };

    /**
     * Returned whole by getTileIds for every map not excluded there; this class never reads its
     * entries itself.
     */
    private short[] specialTileIds = {4, 135, 149, 150, 134, 135, 149, 150};

    /**
     * Six rows of three ids, each row counting down by one and each row starting 15 above the
     * previous one. getFrameIds hands out the whole table for a fixed set of maps.
     */
    private short[][] frameTileIds = {
        {102,101,100},
        {117,116,115},
        {132,131,130},
        {147,146,145},
        {162,161,160},
        {177,176,175}
    };

    /**
     * One group of rows per map, indexed by map number minus one. The constructor fills all 32
     * slots, so getLayout never returns null for maps 1 to 32. Each row holds six bytes, and
     * nothing in this class reads them individually.
     */
    private byte[][][] mapLayouts = new byte[32][][];

    // Sorted tile id tables, searched by containsTile
    private short[] grassBlockIds;
    /**
     * Picked by containsTile when tableType is 2 and the map is below 29; it must stay in
     * ascending order for the binary search.
     */
    private short[] grassFlagIds;
    private short[] grassExtraIds;
    private short[] roomBlockIds;
    private short[] roomExtraIds;
    private short[] roomFlagIds;

    /**
     * Builds the layout group for each map and then the six tile tables. Because of this, an
     * instance is complete as soon as it is constructed, and no other method writes to these
     * arrays.
     */
    public MapData() {
        // One scratch reference is reused for every map. Each group gets its own new array, so
        // reassigning tmp never changes a group that has already been stored.
        byte[][] tmp = new byte[16][];
        
        tmp[0] = new byte[]{0, 11, 6, 22, 9, 1};
        tmp[1] = new byte[]{0, 12, 6, 22, 9, 1};
        tmp[2] = new byte[]{1, 31, 4, 5, 1, 1};
        tmp[3] = new byte[]{2, 31, 4, 5, 1, 1};
        tmp[4] = new byte[]{3, 4, 29, 6, 9, 0};
        tmp[5] = new byte[]{7, 0, 7, 2, 22, 1};
        tmp[6] = new byte[]{10, 15, 30, 1, 9, 0};
        tmp[7] = new byte[]{11, 15, 30, 1, 9, 0};
        tmp[8] = new byte[]{11, 27, 31, 8, 9, 0};
        tmp[9] = new byte[]{12, 27, 31, 8, 9, 0};
        tmp[10] = new byte[]{14, 0, 7, 11, 22, 1};
        tmp[11] = new byte[]{15, 0, 7, 11, 22, 1};
        tmp[12] = new byte[]{28, 7, 32, 3, 10, 0};
        tmp[13] = new byte[]{29, 7, 32, 3, 10, 0};
        tmp[14] = new byte[]{31, 16, 2, 1, 8, 1};
        tmp[15] = new byte[]{31, 17, 2, 1, 8, 1};
        // Group 0 belongs to map 1 and is the largest, with sixteen rows. Most groups are built
        // from pairs of rows that differ by one in their first or second byte.
        mapLayouts[0] = tmp;
        
        tmp = new byte[6][];
        tmp[0] = new byte[]{0, 7, 1, 30, 18, 0};
        tmp[1] = new byte[]{0, 8, 1, 30, 18, 0};
        tmp[2] = new byte[]{4, 23, 3, 2, 1, 2};
        tmp[3] = new byte[]{5, 23, 3, 2, 1, 2};
        tmp[4] = new byte[]{23, 3, 8, 1, 7, 3};
        tmp[5] = new byte[]{23, 4, 8, 1, 8, 3};
        mapLayouts[1] = tmp;
        
        tmp = new byte[6][];
        tmp[0] = new byte[]{0, 19, 4, 22, 16, 1};
        tmp[1] = new byte[]{0, 20, 4, 22, 17, 1};
        tmp[2] = new byte[]{2, 0, 2, 4, 22, 1};
        tmp[3] = new byte[]{3, 0, 2, 5, 22, 1};
        tmp[4] = new byte[]{23, 15, 9, 1, 21, 3};
        tmp[5] = new byte[]{23, 16, 9, 1, 21, 3};
        mapLayouts[2] = tmp;
        
        tmp = new byte[8][];
        tmp[0] = new byte[]{0, 6, 5, 22, 7, 1};
        tmp[1] = new byte[]{0, 7, 5, 22, 7, 1};
        tmp[2] = new byte[]{2, 23, 11, 4, 1, 2};
        tmp[3] = new byte[]{3, 23, 11, 4, 1, 2};
        tmp[4] = new byte[]{5, 0, 1, 2, 30, 0};
        tmp[5] = new byte[]{6, 0, 1, 2, 30, 0};
        tmp[6] = new byte[]{23, 15, 3, 1, 20, 2};
        tmp[7] = new byte[]{23, 16, 3, 1, 20, 2};
        mapLayouts[3] = tmp;
        
        tmp = new byte[10][];
        tmp[0] = new byte[]{0, 5, 13, 22, 6, 3};
        tmp[1] = new byte[]{0, 6, 13, 22, 6, 3};
        tmp[2] = new byte[]{0, 19, 13, 22, 20, 3};
        tmp[3] = new byte[]{0, 20, 13, 22, 20, 3};
        tmp[4] = new byte[]{14, 23, 12, 16, 1, 2};
        tmp[5] = new byte[]{14, 0, 6, 15, 22, 1};
        tmp[6] = new byte[]{15, 23, 12, 16, 1, 2};
        tmp[7] = new byte[]{15, 0, 6, 15, 22, 1};
        tmp[8] = new byte[]{23, 6, 4, 1, 7, 1};
        tmp[9] = new byte[]{23, 7, 4, 1, 7, 1};
        mapLayouts[4] = tmp;
        
        tmp = new byte[6][];
        tmp[0] = new byte[]{0, 3, 14, 22, 11, 3};
        tmp[1] = new byte[]{0, 4, 14, 22, 11, 3};
        tmp[2] = new byte[]{14, 23, 5, 15, 1, 1};
        tmp[3] = new byte[]{15, 23, 5, 15, 1, 1};
        tmp[4] = new byte[]{23, 8, 1, 1, 13, 0};
        tmp[5] = new byte[]{23, 9, 1, 1, 13, 0};
        mapLayouts[5] = tmp;
        
        tmp = new byte[6][];
        tmp[0] = new byte[]{1, 23, 1, 7, 1, 0};
        tmp[1] = new byte[]{2, 23, 1, 7, 1, 0};
        tmp[2] = new byte[]{11, 23, 1, 14, 1, 0};
        tmp[3] = new byte[]{12, 23, 1, 14, 1, 0};
        tmp[4] = new byte[]{13, 0, 16, 12, 22, 3};
        tmp[5] = new byte[]{14, 0, 16, 12, 22, 3};
        mapLayouts[6] = tmp;
        
        tmp = new byte[8][];
        tmp[0] = new byte[]{0, 7, 2, 22, 3, 1};
        tmp[1] = new byte[]{0, 8, 2, 22, 3, 1};
        tmp[2] = new byte[]{7, 23, 9, 8, 1, 3};
        tmp[3] = new byte[]{8, 23, 9, 8, 1, 3};
        tmp[4] = new byte[]{21, 23, 9, 22, 1, 3};
        tmp[5] = new byte[]{22, 23, 9, 22, 1, 3};
        tmp[6] = new byte[]{23, 2, 19, 1, 6, 3};
        tmp[7] = new byte[]{23, 3, 19, 1, 6, 3};
        mapLayouts[7] = tmp;
        
        tmp = new byte[8][];
        tmp[0] = new byte[]{0, 20, 3, 22, 15, 1};
        tmp[1] = new byte[]{0, 21, 3, 22, 15, 1};
        tmp[2] = new byte[]{7, 0, 8, 8, 22, 3};
        tmp[3] = new byte[]{8, 0, 8, 8, 22, 3};
        tmp[4] = new byte[]{17, 23, 10, 17, 1, 4};
        tmp[5] = new byte[]{18, 23, 10, 17, 1, 4};
        tmp[6] = new byte[]{21, 0, 8, 22, 22, 3};
        tmp[7] = new byte[]{22, 0, 8, 22, 22, 3};
        mapLayouts[8] = tmp;
        
        tmp = new byte[6][];
        tmp[0] = new byte[]{17, 0, 9, 18, 22, 3};
        tmp[1] = new byte[]{18, 0, 9, 18, 22, 3};
        tmp[2] = new byte[]{23, 6, 20, 1, 4, 4};
        tmp[3] = new byte[]{23, 7, 20, 1, 4, 4};
        tmp[4] = new byte[]{23, 17, 20, 1, 17, 4};
        tmp[5] = new byte[]{23, 18, 20, 1, 17, 4};
        mapLayouts[9] = tmp;
        
        tmp = new byte[4][];
        tmp[0] = new byte[]{0, 20, 12, 22, 18, 2};
        tmp[1] = new byte[]{0, 21, 12, 22, 18, 2};
        tmp[2] = new byte[]{3, 0, 4, 3, 22, 1};
        tmp[3] = new byte[]{4, 0, 4, 3, 22, 1};
        mapLayouts[10] = tmp;
        
        tmp = new byte[8][];
        tmp[0] = new byte[]{2, 23, 21, 3, 1, 2};
        tmp[1] = new byte[]{3, 23, 21, 3, 1, 2};
        tmp[2] = new byte[]{9, 23, 21, 11, 1, 2};
        tmp[3] = new byte[]{10, 23, 21, 11, 1, 2};
        tmp[4] = new byte[]{15, 0, 5, 15, 22, 1};
        tmp[5] = new byte[]{16, 0, 5, 15, 22, 1};
        tmp[6] = new byte[]{23, 18, 11, 1, 20, 2};
        tmp[7] = new byte[]{23, 19, 11, 1, 20, 2};
        mapLayouts[11] = tmp;
        
        tmp = new byte[12][];
        tmp[0] = new byte[]{0, 16, 23, 22, 21, 3};
        tmp[1] = new byte[]{0, 17, 23, 22, 21, 3};
        tmp[2] = new byte[]{8, 0, 14, 9, 22, 3};
        tmp[3] = new byte[]{9, 0, 14, 9, 22, 3};
        tmp[4] = new byte[]{12, 0, 14, 14, 22, 3};
        tmp[5] = new byte[]{13, 0, 14, 14, 22, 3};
        tmp[6] = new byte[]{19, 0, 14, 22, 22, 3};
        tmp[7] = new byte[]{20, 0, 14, 22, 22, 3};
        tmp[8] = new byte[]{23, 5, 5, 1, 5, 1};
        tmp[9] = new byte[]{23, 6, 5, 1, 5, 1};
        tmp[10] = new byte[]{23, 19, 5, 1, 20, 1};
        tmp[11] = new byte[]{23, 20, 5, 1, 20, 1};
        mapLayouts[12] = tmp;
        
        tmp = new byte[12][];
        tmp[0] = new byte[]{8, 23, 13, 8, 1, 3};
        tmp[1] = new byte[]{8, 0, 15, 5, 22, 5};
        tmp[2] = new byte[]{9, 23, 13, 8, 1, 3};
        tmp[3] = new byte[]{9, 0, 15, 5, 22, 5};
        tmp[4] = new byte[]{13, 23, 13, 13, 1, 3};
        tmp[5] = new byte[]{14, 23, 13, 13, 1, 3};
        tmp[6] = new byte[]{18, 0, 15, 18, 22, 5};
        tmp[7] = new byte[]{19, 0, 15, 18, 22, 5};
        tmp[8] = new byte[]{21, 23, 13, 19, 1, 3};
        tmp[9] = new byte[]{22, 23, 13, 19, 1, 3};
        tmp[10] = new byte[]{23, 10, 6, 1, 3, 1};
        tmp[11] = new byte[]{23, 11, 6, 1, 3, 1};
        mapLayouts[13] = tmp;
        
        tmp = new byte[6][];
        tmp[0] = new byte[]{5, 23, 14, 9, 1, 3};
        tmp[1] = new byte[]{6, 23, 14, 9, 1, 3};
        tmp[2] = new byte[]{8, 10, 24, 20, 22, 5};
        tmp[3] = new byte[]{9, 10, 24, 20, 22, 5};
        tmp[4] = new byte[]{18, 23, 14, 19, 1, 3};
        tmp[5] = new byte[]{19, 23, 14, 19, 1, 3};
        mapLayouts[14] = tmp;
        
        tmp = new byte[4][];
        tmp[0] = new byte[]{11, 23, 7, 13, 1, 1};
        tmp[1] = new byte[]{12, 23, 7, 13, 1, 1};
        tmp[2] = new byte[]{23, 2, 17, 1, 22, 3};
        tmp[3] = new byte[]{23, 3, 17, 1, 22, 3};
        mapLayouts[15] = tmp;
        
        tmp = new byte[4][];
        tmp[0] = new byte[]{0, 22, 16, 22, 2, 3};
        tmp[1] = new byte[]{0, 23, 16, 22, 2, 3};
        tmp[2] = new byte[]{12, 0, 27, 14, 22, 3};
        tmp[3] = new byte[]{13, 0, 27, 14, 22, 3};
        mapLayouts[16] = tmp;
        
        tmp = new byte[2][];
        tmp[0] = new byte[]{14, 23, 19, 15, 1, 3};
        tmp[1] = new byte[]{15, 23, 19, 15, 1, 3};
        mapLayouts[17] = tmp;
        
        tmp = new byte[4][];
        tmp[0] = new byte[]{0, 5, 8, 22, 2, 3};
        tmp[1] = new byte[]{0, 6, 8, 22, 2, 3};
        tmp[2] = new byte[]{15, 0, 18, 14, 22, 3};
        tmp[3] = new byte[]{16, 0, 18, 14, 22, 3};
        mapLayouts[18] = tmp;
        
        tmp = new byte[4][];
        tmp[0] = new byte[]{0, 4, 10, 22, 6, 4};
        tmp[1] = new byte[]{0, 5, 10, 22, 6, 4};
        tmp[2] = new byte[]{0, 16, 10, 22, 18, 4};
        tmp[3] = new byte[]{0, 17, 10, 22, 18, 4};
        mapLayouts[19] = tmp;
        
        tmp = new byte[6][];
        tmp[0] = new byte[]{0, 19, 22, 22, 19, 2};
        tmp[1] = new byte[]{0, 20, 22, 22, 19, 2};
        tmp[2] = new byte[]{2, 0, 12, 2, 22, 2};
        tmp[3] = new byte[]{3, 0, 12, 2, 22, 2};
        tmp[4] = new byte[]{10, 0, 12, 9, 22, 2};
        tmp[5] = new byte[]{11, 0, 12, 9, 22, 2};
        mapLayouts[20] = tmp;
        
        tmp = new byte[2][];
        tmp[0] = new byte[]{23, 19, 21, 1, 19, 2};
        tmp[1] = new byte[]{23, 20, 21, 1, 19, 2};
        mapLayouts[21] = tmp;
        
        tmp = new byte[2][];
        tmp[0] = new byte[]{23, 21, 13, 1, 18, 3};
        tmp[1] = new byte[]{23, 22, 13, 1, 18, 3};
        mapLayouts[22] = tmp;
        
        tmp = new byte[4][];
        tmp[0] = new byte[]{6, 3, 25, 5, 19, 5};
        tmp[1] = new byte[]{7, 3, 25, 5, 19, 5};
        tmp[2] = new byte[]{20, 23, 15, 8, 11, 5};
        tmp[3] = new byte[]{21, 23, 15, 8, 3, 5};
        mapLayouts[23] = tmp;
        
        tmp = new byte[6][];
        tmp[0] = new byte[]{3, 0, 26, 2, 22, 5};
        tmp[1] = new byte[]{4, 0, 26, 2, 22, 5};
        tmp[2] = new byte[]{5, 20, 24, 6, 4, 5};
        tmp[3] = new byte[]{6, 20, 24, 6, 4, 5};
        tmp[4] = new byte[]{19, 1, 26, 21, 22, 5};
        tmp[5] = new byte[]{20, 1, 26, 21, 22, 5};
        mapLayouts[24] = tmp;
        
        tmp = new byte[4][];
        tmp[0] = new byte[]{3, 23, 25, 3, 1, 5};
        tmp[1] = new byte[]{4, 23, 25, 3, 1, 5};
        tmp[2] = new byte[]{21, 23, 25, 19, 2, 5};
        tmp[3] = new byte[]{22, 23, 25, 19, 2, 5};
        mapLayouts[25] = tmp;
        
        // Maps 27, 28 and 29 each have three rows instead of an even count, so callers must not
        // assume rows come in pairs.
        tmp = new byte[3][];
        tmp[0] = new byte[]{14, 23, 17, 12, 1, 3};
        tmp[1] = new byte[]{15, 23, 17, 12, 1, 3};
        tmp[2] = new byte[]{16, 23, 17, 12, 1, 3};
        mapLayouts[26] = tmp;
        
        tmp = new byte[3][];
        // These two rows carry zeros in their last four bytes, unlike the other rows of this map.
        tmp[0] = new byte[]{6, 11, 0, 0, 0, 0};
        tmp[1] = new byte[]{7, 11, 0, 0, 0, 0};
        tmp[2] = new byte[]{16, 9, 29, 5, 8, 0};
        mapLayouts[27] = tmp;
        
        tmp = new byte[3][];
        tmp[0] = new byte[]{3, 3, 28, 22, 12, 6};
        tmp[1] = new byte[]{6, 10, 1, 3, 6, 0};
        tmp[2] = new byte[]{7, 10, 1, 3, 6, 0};
        mapLayouts[28] = tmp;
        
        tmp = new byte[2][];
        tmp[0] = new byte[]{1, 10, 1, 10, 17, 0};
        tmp[1] = new byte[]{2, 10, 1, 10, 17, 0};
        mapLayouts[29] = tmp;
        
        tmp = new byte[2][];
        tmp[0] = new byte[]{8, 10, 1, 11, 29, 0};
        tmp[1] = new byte[]{9, 10, 1, 11, 29, 0};
        mapLayouts[30] = tmp;
        
        tmp = new byte[2][];
        tmp[0] = new byte[]{3, 11, 1, 28, 8, 0};
        tmp[1] = new byte[]{4, 11, 1, 28, 8, 0};
        mapLayouts[31] = tmp;
        
        // Picked when tableType is 1 and the map is below 29. The entries must stay sorted
        // ascending, because containsTile halves the range on each comparison and would miss ids
        // placed out of order.
        grassBlockIds = new short[]{0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 22, 24, 25, 
            26, 27, 28, 29, 30, 32, 35, 37, 38, 39, 40, 41, 42, 43, 44, 45, 52, 53, 54, 55, 56, 
            57, 67, 68, 69, 70, 71, 72, 82, 83, 84, 85, 86, 87, 88, 90, 91, 92, 93, 94, 95, 96,
            97, 98, 99, 118, 122, 125, 128, 148, 164, 165, 179, 180, 181, 182, 183, 184, 185, 
            186, 187, 188, 189, 190, 191, 194, 195, 198, 199, 200, 201, 202, 204, 211, 212, 213,
            214, 215, 216, 217, 218, 219, 222, 223, 224, 225};
            
        grassFlagIds = new short[]{16, 17, 18, 19, 20, 21, 23, 47, 50, 74, 
            106, 107, 108, 109, 110, 111, 112, 113, 114, 133, 140, 143, 163, 178, 192, 193, 196, 197, 220, 221};
        
        // Picked for tableType 3 on grass maps. It is a short sorted list, so a search ends after
        // at most three probes.
        grassExtraIds = new short[]{202, 204, 217, 218, 219};
        // The three room tables are used only when currentMap is 29 or higher, and like the grass
        // tables they must stay in ascending order.
        roomBlockIds = new short[]{1, 2, 29, 30, 31, 41, 42, 43, 53, 54, 55};
        roomExtraIds = new short[]{25, 26, 37, 38};
        roomFlagIds = new short[]{3, 4, 5, 6, 9, 10, 13, 14, 15, 16, 17, 18, 21, 22, 27, 28, 
            32, 33, 34, 36, 37, 38, 39, 40, 44, 48, 49, 50, 56, 60, 61, 62, 68, 72, 73, 74, 77, 78,
            79, 80, 85, 86, 87, 88, 89, 90, 91, 92, 94};
    }

    /**
     * Looks up the row for the static currentMap, not for the argument, so the result depends only
     * on which map is currently selected. For example, when currentMap is 3 it reads
     * mapNames[2][1].
     */
    public final String getMapName(int currentMap) {
        return this.mapNames[this.currentMap-1][1];
    }

    /**
     * Uses the same split as containsTile: map 28 gives the grass path, while maps 29 through 32
     * give the room path.
     */
    public static String getBackgroundPath() {
        return currentMap < 29 ? "/res/map/grass" : "/res/map/room";
    }

    /**
     * Returns the unsigned byte at position 0 (lowest) to 3 (highest). For example, value 258
     * gives 2 for index 0 and 1 for index 1. The unsigned shift stops the sign from spreading, so
     * value -1 gives 255 for index 3. Any other index returns 0.
     */
    public static int extractByte(int byteIndex, int value) {
        switch(byteIndex) {
            case 0:
                return value&255;
            case 1:
                return value>>>8&255;
            case 2:
                return value>>>16&255;
            case 3:
                return value>>>24&255;
            default:
                return 0;
        }
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes the layout for
     * every later call on this instance.
     */
    public final byte[][] getLayout() {
        return this.mapLayouts[this.currentMap-1];
    }

    /**
     * Returns null for the ten maps listed here, so callers must check for null before using the
     * result. Every other map, including the room maps, shares the same specialTileIds array.
     */
    public final short[] getTileIds() {
        switch(this.currentMap) {
            case 5:
            case 6:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 21:
            case 27:
                return null;
            default:
                return this.specialTileIds;
        }
    }

    /**
     * The reverse of getTileIds: only the eight listed maps get the frame table, and every other
     * map gets null.
     */
    public final short[][] getFrameIds() {
        switch(this.currentMap) {
            case 1:
            case 4:
            case 8:
            case 17:
            case 18:
            case 19:
            case 23:
            case 26:
                return this.frameTileIds;
            default:
                return null;
        }
    }

    // Binary search of tileId in the table chosen by map kind and tableType
    public final boolean containsTile(int tileId, int tableType) {
        // The table is chosen from two inputs: the map kind decides grass or room, and tableType
        // 1, 2 or 3 decides block, flag or extra. Any other tableType leaves the table null.
        short[] table = null;
        if(this.currentMap<29) {
            if(tableType==1) {
                table = grassBlockIds;
            } else if(tableType==2) {
                table = grassFlagIds;
            } else if(tableType==3) {
                table = grassExtraIds;
            }
        } else {
            if(tableType==1) {
                table = roomBlockIds;
            } else if(tableType==2) {
                table = roomFlagIds;
            } else if(tableType==3) {
                table = roomExtraIds;
            }
        }

        // With a null table, high stays at -1, so the loop never runs and the method returns false
        // instead of throwing.
        int low = 0;
        int high = -1;
        if(table != null) {
            high = table.length-1;
        }

        // The search range low..high always holds every position where tileId could still be,
        // given the ascending order.
        while(low<=high) {
            // Addition binds tighter than the shift, so this computes (low+high)/2. The sum cannot
            // overflow, because the tables are short.
            int mid = low+high>>1;
            if(tileId == table[mid]) {
                return true;
            }

            // Example with grassExtraIds {202,204,217,218,219} and tileId 203: the search probes
            // 217, then 202, then 204, after which high becomes 0 while low is 1, so the method
            // returns false.
            if(tileId > table[mid]) {
                low = mid+1;
            } else {
                high = mid-1;
            }
        }

        // Reached once the range is empty, which means tileId is absent from the chosen table.
        return false;
    }

    /**
     * Selects map 1 again, the same value currentMap starts with when the class loads.
     */
    public static void resetMap() {
        currentMap = (byte)1;
    }
}
