package amadeus.hitlist;

/**
 * Stand-in for the motif finder's motif hit, packed into an int: the promoter index (15 bits), the
 * location in the promoter's sequence (15 bits), the target flag (1 = target) and the strand
 * (0 = plus).
 */
public class Hit {
	public static final int MAX_PROMOTERS = 1 << 15, MAX_LOCATION = (1 << 15) - 1;

	public static int make(int inPromoterIdx, int inTarFlag, int inLocation, int inStrand) {
		return (inPromoterIdx << 17) | (inLocation << 2) | (inTarFlag << 1) | inStrand;
	}

	public static int getPromoterIdx(int inHit) {
		return inHit >>> 17;
	}

	public static int getLocation(int inHit) {
		return (inHit >>> 2) & MAX_LOCATION;
	}

	public static int getTarFlag(int inHit) {
		return (inHit >>> 1) & 1;
	}

	public static int getStrand(int inHit) {
		return inHit & 1;
	}
}
