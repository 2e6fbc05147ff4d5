/*
 * Reads one level's 13 short values from a packed resource: the int at byte 4*level (level counted
 * from 1) gives an offset, the stream moves to offset + 2*(level-1), skips a UTF name and reads
 * the shorts.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RateTable {
	private short[] rateValues;// 值

	public RateTable(int level) {
		level--;
		DataInputStream dis = new DataInputStream("".getClass()
				.getResourceAsStream("/res/rate.png"));
		try {
			dis.skip((level << 2) + 4);// 跳过
			int offset = dis.readInt();
			dis.skip(offset - (level << 1) - 8);// 跳
			dis.readUTF();// 读名
			this.rateValues = new short[13];
			for (byte j = 0; j < 13; j++) {
				this.rateValues[j] = dis.readShort();
			}

			dis.close();
			dis = null;
		} catch (IOException e) {
			try {
				dis.close();
			} catch (IOException e2) {
			}
		}
	}

	/**
	 * Null if an IOException came before the array was created.
	 */
	public final short[] getRateValues() {
		return this.rateValues;
	}
}
