package expander.ds;

import edu.tau.compbio.io.IOStorage;

import java.util.ArrayList;

/**
 * An object for holding PhastCons solution
 */
public class PhastConsSol extends GeneralSolution {
    // total genes conservation
    private ArrayList<Double> tgCons;
    // background genes conservation
    private ArrayList<Double> bgCons;

    /**
     * Constructs new PhastCons solution.
     * @param tgCons total genes conservation
     * @param bgCons background genes conservation
     * @param inType solution type
     * @param inSolName solution name
     */
    public PhastConsSol(ArrayList<Double> tgCons, ArrayList<Double> bgCons, 
            int inType, String inSolName,
            ArrayList inOpInfo, IOStorage inInput) {
        super(inType, inSolName, inOpInfo, inInput);

        // Both lists are kept by reference, not copied. Changes the caller makes, or changes made
        // through the getters, show up in this solution.
        this.tgCons = tgCons;
        this.bgCons = bgCons;
    }

    /**
     * @return the tgCons
     */
    public ArrayList<Double> getTgCons() {
        return tgCons;
    }

    /**
     * @return the bgCons
     */
    public ArrayList<Double> getBgCons() {
        return bgCons;
    }
}
