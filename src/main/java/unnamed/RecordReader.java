package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// Reads a record from a binary resource file.
public final class RecordReader
{
    private String resourcePath;

    short count;
    short[] baseStats;
    short[] growthStats;
    short[] levelCodes;
    short[] skillStats;
    String[] descriptions;

    /**
     * recordIndex is 1-based. readType 0 loads the whole record and 1 loads only the header. Any
     * other value reads nothing.
     */
    public RecordReader(int recordIndex, final int readType)
    {
        //Convert to 0-based index
        recordIndex--;
        this.resourcePath = null;

        //Select the record file based on the current game phase
        switch (GameState2.phase)
        {
            // A phase outside 0..5 leaves resourcePath null, so neither read can open a stream.
            case 0:
                this.resourcePath = "/res/dream.png";
                break;

            case 1:
                this.resourcePath = "/res/queen.png";
                break;

            case 2:
                this.resourcePath = "/res/soul.png";
                break;

            case 3:
                this.resourcePath = "/res/rain.png";
                break;

            case 4:
                this.resourcePath = "/res/fight.png";
                break;

            case 5:
                this.resourcePath = "/res/belief.png";
                break;
        }

        //Delegate reading logic to specific methods according to readType
        switch (readType)
        {
            case 0:
                //Read the full record, then fall through and read its head again
                this.readRecords(recordIndex);

            // Case 0 falls through on purpose. readHeader opens the file again and overwrites
            // count and baseStats with the same values.
            case 1:
                //Read only the count and the first four values
                this.readHeader(recordIndex);
                break;
        }
    }

    private void readRecords(final int recordIndex)
    {
        // Open the binary file as a stream
        DataInputStream data = new DataInputStream("".getClass().getResourceAsStream(this.resourcePath));

        try
        {
            // Skip to this record's offset entry
            data.skip(4 + (recordIndex << 2));

            // Skip to the correct record block using the stored offset and record size
            data.skip(data.readInt() + (recordIndex * 36) - 8);

            // Read the record's count
            this.count = data.readShort();

            // Read base stats
            this.baseStats = new short[4];

            for (byte i = 0; i < 4; i++)
            {
                this.baseStats[i] = data.readShort();
            }

            // Read growth stats
            this.growthStats = new short[11];

            for (byte i = 0; i < 11; i++)
            {
                this.growthStats[i] = data.readShort();
            }

            // Read level codes
            this.levelCodes = new short[4];

            for (byte i = 0; i < 4; i++)
            {
                this.levelCodes[i] = data.readShort();
            }

            // Read skill data
            this.skillStats = new short[20];

            for (byte i = 0; i < 20; i++)
            {
                this.skillStats[i] = data.readShort();
            }

            // Read text descriptions
            this.descriptions = new String[20];

            for (byte i = 0; i < 20; i++)
            {
                this.descriptions[i] = data.readUTF();
            }

            // Finish and close the stream
            data.close();
        }
        catch (final Exception e)
        {
            // A read error is only printed. Every array after the failing read stays null, and so
            // does levelCodes.
            System.out.println(e.toString());
        }
    }

    private void readHeader(final int recordIndex)
    {
        DataInputStream data = new DataInputStream("".getClass().getResourceAsStream(this.resourcePath));

        try
        {
            // Skip to the record position
            data.skip(4 + (recordIndex << 2));
            data.skip(data.readInt() + (recordIndex * 36) - 8);

            // Read the record's count
            this.count = data.readShort();
            this.baseStats = new short[4];

            for (byte i = 0; i < 4; i++)
            {
                this.baseStats[i] = data.readShort();
            }
        }
        catch (final IOException e)
        {
            
        }
    }

    public final short getCount()
    {
        return this.count;
    }

    /**
     * This is null unless the reader was built with readType 0 and the read succeeded.
     */
    public final short[] getLevelCodes()
    {
        return this.levelCodes;
    }
}
