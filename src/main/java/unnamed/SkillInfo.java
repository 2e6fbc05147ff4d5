/*
 * Loads one skill record from the bundled /res/skill.png resource: a name and five short stats, of
 * which the getters expose indices 0, 1, 3 and 4.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SkillInfo
{
    private String name;
    short[] stats;

    public final String getName()
    {
        return name;
    }

    public final short getStat0()
    {
        return stats[0];
    }

    public final short getStat1()
    {
        return stats[1];
    }

    public final short getStat3()
    {
        return stats[3];
    }

    public final short getStat4()
    {
        return stats[4];
    }

    public SkillInfo(final int skillId)
    {
        DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/res/skill.png"));

        try
        {
            // Offset table entry for this skill, then jump to its record
            stream.skip(4 + (skillId - 1 << 2));
            final int offset = stream.readInt();
            // After readInt the stream sits at 4 * skillId + 4, so this skip lands at 4 * (skillId
            // - 1) + offset; for skillId 1 that is offset itself.
            stream.skip(offset - 8);
            name = stream.readUTF();
            stats = new short[5];
            // Skipped bytes sit between stats: 4 after stat 0, 2 after stat 1, 8 after stat 2.
            stats[0] = stream.readShort();
            stream.skip(4L);
            stats[1] = stream.readShort();
            stream.skip(2L);
            stats[2] = stream.readShort();
            stream.skip(8L);
            stats[3] = stream.readShort();
            stats[4] = stream.readShort();
            stream.close();
            stream = null;
        }

        catch (Exception e)
        {
            // A failure is only printed; a null stats array makes the stat getters throw
            // NullPointerException.
            try
            {
                stream.close();
            }

            catch (IOException closeError)
            {
            }

            String message = e.toString();
            System.out.println(message);
        }
    }
}
