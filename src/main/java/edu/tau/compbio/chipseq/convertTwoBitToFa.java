package edu.tau.compbio.chipseq;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes regions of a chromosome held in a UCSC .2bit file as FASTA sequences. Positions are
 * 0-based and a region [start, end) holds the bases from start up to end. N blocks are written as
 * N and soft-masked blocks in lower case, as the file says.
 */
public class convertTwoBitToFa {
	private static final int SIGNATURE = 0x1A412743;
	private static final char[] BASES = { 'T', 'C', 'A', 'G' };

	/**
	 * Writes each region of the first sequence in the file to inSeqOut, and also to inTargetOut when
	 * its label starts with "0_" (a peak) or to inBgOut otherwise (a background window). The header
	 * line is the label and the region, e.g. ">0_1 chr1:150-450". Regions are clipped to the
	 * sequence, and one wholly outside it is left out.
	 * @param inStartToEndAndLabel the regions: by start, each [end (Integer), label (String)].
	 */
	public void convert(String inTwoBitFile, TreeMap<Integer, List<Object[]>> inStartToEndAndLabel,
			BufferedWriter inSeqOut, BufferedWriter inTargetOut, BufferedWriter inBgOut) throws IOException {
		RandomAccessFile in = new RandomAccessFile(inTwoBitFile, "r");
		try {
			ByteBuffer head = read(in, 0, 16, ByteOrder.BIG_ENDIAN);
			ByteOrder order = ByteOrder.BIG_ENDIAN;
			if (head.getInt(0) != SIGNATURE) {
				order = ByteOrder.LITTLE_ENDIAN;
				if (head.order(order).getInt(0) != SIGNATURE) {
					throw new IOException(inTwoBitFile + " is not a .2bit file");
				}
			}
			int version = head.getInt(4);
			int nameLen = read(in, 16, 1, order).get() & 0xFF;
			String name = new String(read(in, 17, nameLen, order).array(), "US-ASCII");
			ByteBuffer offsetBuf = read(in, 17 + nameLen, version == 0 ? 4 : 8, order);
			long pos = version == 0 ? offsetBuf.getInt() & 0xFFFFFFFFL : offsetBuf.getLong();
			int dnaSize = read(in, pos, 4, order).getInt();
			int[][] nBlocks = readBlocks(in, pos + 4, order);
			pos += 8 + 8L * nBlocks[0].length;
			int[][] maskBlocks = readBlocks(in, pos, order);
			long dnaPos = pos + 4 + 8L * maskBlocks[0].length + 4;

			for (Map.Entry<Integer, List<Object[]>> entry : inStartToEndAndLabel.entrySet()) {
				for (Object[] endAndLabel : entry.getValue()) {
					int start = Math.max(0, entry.getKey());
					int end = Math.min(dnaSize, (Integer) endAndLabel[0]);
					if (start >= end) {
						continue;
					}
					String label = (String) endAndLabel[1];
					String fasta = ">" + label + " " + name + ":" + start + "-" + end + "\n"
							+ bases(in, dnaPos, start, end, nBlocks, maskBlocks, order) + "\n";
					inSeqOut.write(fasta);
					(label.startsWith("0_") ? inTargetOut : inBgOut).write(fasta);
				}
			}
		} finally {
			in.close();
		}
	}

	private static ByteBuffer read(RandomAccessFile inFile, long inPos, int inLen, ByteOrder inOrder)
			throws IOException {
		byte[] res = new byte[inLen];
		inFile.seek(inPos);
		inFile.readFully(res);
		return ByteBuffer.wrap(res).order(inOrder);
	}

	/**
	 * @return the starts and the sizes of a block list: its count, then the starts, then the sizes.
	 */
	private static int[][] readBlocks(RandomAccessFile inFile, long inPos, ByteOrder inOrder) throws IOException {
		int count = read(inFile, inPos, 4, inOrder).getInt();
		ByteBuffer buf = read(inFile, inPos + 4, 8 * count, inOrder);
		int[][] res = new int[2][count];
		for (int i = 0; i < 2 * count; i++) {
			res[i / count][i % count] = buf.getInt();
		}
		return res;
	}

	private static String bases(RandomAccessFile inFile, long inDnaPos, int inStart, int inEnd, int[][] inNBlocks,
			int[][] inMaskBlocks, ByteOrder inOrder) throws IOException {
		ByteBuffer packed = read(inFile, inDnaPos + inStart / 4, (inEnd - 1) / 4 - inStart / 4 + 1, inOrder);
		char[] res = new char[inEnd - inStart];
		for (int i = inStart; i < inEnd; i++) {
			int b = packed.get(i / 4 - inStart / 4) >> (6 - 2 * (i % 4)) & 3;
			res[i - inStart] = BASES[b];
		}
		for (int k = 0; k < inNBlocks[0].length; k++) {
			for (int i = Math.max(inStart, inNBlocks[0][k]); i < Math.min(inEnd, inNBlocks[0][k] + inNBlocks[1][k]); i++) {
				res[i - inStart] = 'N';
			}
		}
		for (int k = 0; k < inMaskBlocks[0].length; k++) {
			for (int i = Math.max(inStart, inMaskBlocks[0][k]); i < Math.min(inEnd,
					inMaskBlocks[0][k] + inMaskBlocks[1][k]); i++) {
				res[i - inStart] = Character.toLowerCase(res[i - inStart]);
			}
		}
		return new String(res);
	}
}
