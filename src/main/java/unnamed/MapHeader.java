/*
 * Reads a fixed block of 62 big-endian signed shorts from a DataInputStream into public fields,
 * shifting or scaling some of them on the way. The caller must place the stream at the start of
 * the block. load then takes exactly 124 bytes. If the stream ends early, readShort throws
 * EOFException, and the fields read before that point keep their new values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Fixed-layout record of 62 shorts read in file order, which is not field order: words 23 to 61
 * come before 20 to 22, and 62 comes last.
 */
public class MapHeader
{
	public short word01;
	public short word02;
	public short word03;
	public short word04;
	public short word05;
	public short word06;
	public short word07;
	public short word08;
	public short word09;
	public short word10;
	public short word11;
	public short word12;
	public short word13;
	public short word14;
	public short word15;
	public short word16;
	public short word17;
	public short word18;
	public short word19;
	public short word20;
	public short word21;
	public short word22;
	public short word23;
	public short word24;
	public short word25;
	public short word26;
	public short word27;
	public short word28;
	public short word29;
	public short word30;
	public short word31;
	public short word32;
	public short word33;
	public short word34;
	public short word35;
	public short word36;
	public short word37;
	public short word38;
	public short word39;
	public short word40;
	public short word41;
	public short word42;
	public short word43;
	public short word44;
	public short word45;
	public short word46;
	public short word47;
	public short word48;
	public short word49;
	public short word50;
	public short word51;
	public short word52;
	public short word53;
	public short word54;
	public short word55;
	public short word56;
	public short word57;
	public short word58;
	public short word59;
	public short word60;
	public short word61;
	public short defaultTargetId;
	
	/**
	 * Each readShort takes two bytes, high byte first, so the bytes 0x00 0x05 give 5 and 0xFF 0xFF
	 * give -1.
	 */
	public void load(DataInputStream dis) throws IOException
	{
		// These fields and every third field from word23 to word59 are stored one-based and are
		// made zero-based here.
		word01 = (short)(dis.readShort() - 0x01);
		// A stored 0 becomes -1 after the shift, and a stored -32768 gives -32769, which the cast
		// wraps to 32767.
		word02 = (short)(dis.readShort() - 0x01);
		word03 = dis.readShort();
		word04 = dis.readShort();
		word05 = dis.readShort();
		word06 = dis.readShort();
		word07 = dis.readShort();
		word08 = dis.readShort();
		word09 = dis.readShort();
		word10 = dis.readShort();
		word11 = dis.readShort();
		word12 = dis.readShort();
		word13 = dis.readShort();
		word14 = dis.readShort();
		word15 = dis.readShort();
		word16 = dis.readShort();
		word17 = dis.readShort();
		word18 = dis.readShort();
		word19 = dis.readShort();
		// From here on the words come in thirteen groups of three, with only the first of each
		// group shifted: word23/24/25, word26/27/28, and so on up to word59/60/61.
		word23 = (short)(dis.readShort() - 0x01);
		// The (short) casts on plain readShort results change nothing, since readShort already
		// returns a short.
		word24 = (short)dis.readShort();
		word25 = (short)dis.readShort();
		word26 = (short)(dis.readShort() - 0x01);
		word27 = (short)dis.readShort();
		word28 = (short)dis.readShort();
		word29 = (short)(dis.readShort() - 0x01);
		word30 = (short)dis.readShort();
		word31 = (short)dis.readShort();
		word32 = (short)(dis.readShort() - 0x01);
		word33 = (short)dis.readShort();
		word34 = (short)dis.readShort();
		word35 = (short)(dis.readShort() - 0x01);
		word36 = (short)dis.readShort();
		word37 = (short)dis.readShort();
		word38 = (short)(dis.readShort() - 0x01);
		word39 = (short)dis.readShort();
		word40 = (short)dis.readShort();
		word41 = (short)(dis.readShort() - 0x01);
		word42 = (short)dis.readShort();
		word43 = (short)dis.readShort();
		word44 = (short)(dis.readShort() - 0x01);
		word45 = (short)dis.readShort();
		word46 = (short)dis.readShort();
		word47 = (short)(dis.readShort() - 0x01);
		word48 = (short)dis.readShort();
		word49 = (short)dis.readShort();
		word50 = (short)(dis.readShort() - 0x01);
		word51 = (short)dis.readShort();
		word52 = (short)dis.readShort();
		word53 = (short)(dis.readShort() - 0x01);
		word54 = (short)dis.readShort();
		word55 = (short)dis.readShort();
		word56 = (short)(dis.readShort() - 0x01);
		word57 = (short)dis.readShort();
		word58 = (short)dis.readShort();
		word59 = (short)(dis.readShort() - 0x01);
		word60 = (short)dis.readShort();
		word61 = (short)dis.readShort();
		// Word20 and word21 are doubled after reading; the cast back to short wraps values above
		// 16383.
		word20 = (short)dis.readShort();
		word21 = (short)dis.readShort();
		word22 = (short)dis.readShort();
		// The doubling runs after word22 is read, so it changes only the values and not the read
		// order. For example, a stored 100 gives 200, but a stored 20000 gives 40000, which wraps
		// to -25536.
		word20 = (short)(2 * word20);
		word21 = (short)(2 * word21);
		// This is the last short of the block and is kept as read, with no offset or scaling.
		defaultTargetId = (short)dis.readShort();
	}
}
