/*
 * Collects the numeric, boolean, colour and collection constants shared across the application.
 * These include integer codes for operating systems, data types and scales, solution kinds,
 * coloring schemes and statistical options, default value ranges for matrix coloring, and the
 * toolbar items hidden by default in the two matrix viewers. The codes are plain ints grouped by
 * comment rather than enums, so each group is its own number space and the same value appears in
 * several groups. Most fields are final, but ALLOW_THREADING and MAX_MATRIX_SIZE_FOR_CACHING are
 * mutable static fields. The two toolbar collections are also mutable lists shared by every
 * reader.
 */
package expander.util;

import edu.tau.compbio.gui.display.SimilarityMatrixViewer;
import edu.tau.compbio.gui.display.SimpleMatrixDataViewer;
import edu.tau.compbio.stat.MultipleTestingCorrection;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
* A collection of reused constants to be used by different classes
* Other constants may be found in ConstStrs.java
*/

public final class Constants {
	
   /**
    * EPSILON has no access modifier, so only classes in expander.util can read it. The double
    * literal is narrowed to float, giving a tolerance of about 1e-5.
    */
   static final float EPSILON = (float) 0.00001;  
  // supported OS
   public static final int LINUX_UNIX = 0;
   /**
    * Two separate Windows codes exist, WIN95 (1) and WIN_DEF (2), alongside LINUX_UNIX (0).
    */
   public static final int WIN95 = 1;
   public static final int WIN_DEF = 2;
   // config values
   public static boolean ALLOW_THREADING = true;
   // internal constants
   // list of possible data types
   public static final int RELATIVE_VALS_DATA = 0;
   /**
    * Codes 0 to 2 match the positions of "Relative Intensities", "Absolute Intensities" and
    * "RNASeq counts" in ConstStrs.STUDY_DATA_TYPES. PEAKS_DATA (3) has no label in that array.
    */
   public static final int ABS_VALS_DATA = 1;
   public static final int COUNTS_DATA = 2;
   public static final int PEAKS_DATA = 3;
   // list of possible data scales
   public static final int LOG2_DATA = 1;
   /**
    * The scale codes do not follow declaration order: Z_SCORES_DATA is 0, LOG2_DATA 1 and
    * ORIGINAL_VALS_DATA 2. CONDITION and PROBE below reuse 0 and 1, so a bare int only has meaning
    * together with the kind of code it holds.
    */
   public static final int ORIGINAL_VALS_DATA = 2;
   public static final int Z_SCORES_DATA = 0;
   public static final int CONDITION = 0;
   public static final int PROBE = 1;
  // list of ways to estimate missing values
  public static final int MANUAL_MISSING_VAL_ESTIMATION = 0;
  public static final int KNN_MISSING_VAL_ESTIMATION = 1;
   // sized of display boxes
   public final static int STATUS_LINE_SIZE = 48;
   public final static int SHORT_NAME_FIELD_SIZE = 12;
   public final static int NAME_FIELD_SIZE = 25;
   public final static int NUM_FIELD_SIZE = 5;
	public final static int MAX_FILE_LIST_LENGTH = 6;
   // default settings for the data viewer
   private final static
   SimpleMatrixDataViewer.ToolBarItem [] DEFAULT_HIDDEN_MATRIX_TOOLBAR_ITEMS =
     {SimpleMatrixDataViewer.ToolBarItem.FIT_FRAME_TOOL,
      SimpleMatrixDataViewer.ToolBarItem.SWITCH_PAT_TOOL,
      SimpleMatrixDataViewer.ToolBarItem.SAVE_IMAGE_TOOL,
      SimpleMatrixDataViewer.ToolBarItem.EXT_VALS_TOOL,
      SimpleMatrixDataViewer.ToolBarItem.COLOR_THRESHOLDS_TOOL
         };
  /**
   * These are the default hidden items for the similarity viewer. Its items belong to a different
   * enum type from the plain matrix viewer's items, so the two lists cannot share elements.
   */
  private final static
  SimilarityMatrixViewer.ToolBarItem[] DEFAULT_HIDDEN_SIM_MATRIX_TOOLBAR_ITEMS =
    {SimilarityMatrixViewer.ToolBarItem.FIT_FRAME_TOOL,
     SimilarityMatrixViewer.ToolBarItem.HIGHLIGHT_TOOL,
     SimilarityMatrixViewer.ToolBarItem.SAVE_IMAGE_TOOL,
        };
   /**
    * The array is copied into a new ArrayList, so add or remove on this public collection leaves
    * the private array untouched. The collection is raw, so elements come back as Object and must
    * be cast to SimpleMatrixDataViewer.ToolBarItem.
    */
   public final static Collection DEF_MATRIX_HIDDEN_TOOLBAR_ITEMS =
       new ArrayList(Arrays.asList(DEFAULT_HIDDEN_MATRIX_TOOLBAR_ITEMS));
   /**
    * This is the same copy for the similarity viewer; its elements are
    * SimilarityMatrixViewer.ToolBarItem values.
    */
   public final static Collection DEF_SIM_MATRIX_HIDDEN_TOOLBAR_ITEMS =
     new ArrayList(Arrays.asList(DEFAULT_HIDDEN_SIM_MATRIX_TOOLBAR_ITEMS));
   // coloring control options
   public final static int GE_RANGE_COLOR_CTRL = 1;
   public final static int EXT_VALS_COLOR_CTRL = 0;
   // coloring schemes
   public final static int GREEN_RED_COLORING = 1;
   /**
    * The scheme codes are 1, 2 and 4, with no 3. DEF_MATRIX_COLOR_SCHEME equals
    * GREEN_RED_COLORING, so the default scheme code is 1.
    */
   public final static int YELLOW_BLUE_COLORING = 2;
   public final static int BLACK_YELLOW_COLORING = 4;
   public final static int DEF_MATRIX_COLOR_SCHEME = GREEN_RED_COLORING;

  // internal fields
   public final static boolean  INTERNAL_VER = false;
   /**
    * MAX_MATRIX_SIZE_FOR_CACHING is not final, so any class can change this threshold at run time,
    * and the change applies to all readers.
    */
   public static int  MAX_MATRIX_SIZE_FOR_CACHING = 10000;
  // types of oligonucleotides preprocessing procedures
  public static final int RMA = 0;
  public static final int GC_RMA = 1;
  // types of rank products ranking methods
  public static final int SIGNAL_TO_NOISE_RP = 0;
  public static final int CLASS_DIFF_RP = 1;
  public static final int CLASS_LOG_RATIO_RP = 2;
  public static final int CLASS_RATIO_RP = 3;
	    
  // codes of solutions
   public final static int PROBE_CLUST_SOL = 0;
   /**
    * Solution codes run from 0 to 49 and no two are equal, but no constant uses 32. A new code
    * needs a value not already taken, for example 50.
    */
   public final static int GENE_CLUST_SOL = 1;
   public final static int PCA_SOL = 2;
   public final static int PROBES_FOLD_FILTER_SOL = 3;
   public final static int PROBES_VAR_FILTER_SOL = 4;
   public final static int PROBES_IMP_FILTER_SOL = 5;
   public final static int CONDS_FILTER_SOL = 6;
   public final static int QUAN_NORMALIZATION_SOL = 7;
   public final static int NB_NORMALIZATION_SOL = 8;
   public final static int STANDARDIZATION_MEAN0_STD1_SOL = 9;
   public final static int DATA_SCATTER_SOL = 10;
   public final static int FUNC_ANAL_SOL = 11;
   public final static int PROMOTER_ANAL_SOL = 12;
   public final static int HIERARCHICAL_CLUSTERING_SOL = 13;
   public final static int PROBE_BICLUST_SOL = 14;
   public final static int CLUST_MATRIX_SOL = 15;
   public final static int UNDO_LOG_SOL = 16;
   public final static int KNN_SOL = 17;
   /**
    * CLASSIFIER, KNN_CLASSIFIER and CLASSIFICATION share the numbering of the _SOL codes even
    * though their names lack that suffix.
    */
   public final static int CLASSIFIER = 18;
   public final static int KNN_CLASSIFIER = 19;
   public final static int CLASSIFICATION = 20;
   public final static int PROBES_TTEST_FILTER_SOL = 21;
   public final static int LOG_DATA_SOL = 22;
   public final static int MERGE_CONDS_SOL = 23;
   public final static int STANDARDIZATION_FIXED_NORM_SOL = 24;
   public final static int DIVIDE_BY_BASE_SOL = 25;
   public final static int PROBES_DETECTION_FILTER_SOL = 26;
   public final static int MERGE_PROBES_SOL = 27;
   public final static int GENERAL_ENRICHMENT_SOL = 28;
   public final static int NETWORK_CLUST_SOL = 29;
   public final static int LOC_ANAL_SOL = 30;
   public final static int MIR_ANAL_SOL = 31;
   public final static int KEGG_ANAL_SOL = 33;
   public final static int FLOORING_SOL = 34;
   public final static int DIFF_EXP_GROUPING_SOL = 35;
   public final static int TTEST_SOL = 36;
   public final static int SAM_SOL = 37;
   public final static int BEST_SEPARATOR_FILTER_SOL = 38;
   public static final int CONDS_REORDER_SOL = 39;
   public static final int AMADEUS_SOL = 40;
   public static final int WIKI_ANAL_SOL = 41;
   public static final int GSEA_SOL = 42;
   public static final int GENE_RANKS_SOL = 43;
   public static final int RANKSUM_SOL = 44;
   public static final int EDGE_R_DIFF_SOL = 45;
   public static final int CHIP_SEQ_SOL = 46;
   public final static int DISTRIB_COMP_SOL = 47;
   public final static int DESEQ_R_DIFF_SOL = 48;
   public final static int PHASTCONS_R_SOL = 49;
   // default values for display
   public final static float CDNA_TOP_MATRIX_VAL = (float) 3.2;
   /**
    * Each display range is a top and bottom pair. cDNA data is symmetric at plus or minus 3.2,
    * relative data runs from 0 to 10, and oligo data runs from 40 to 1000 on original values and
    * from 5.3 to 10 after logging.
    */
   public final static float CDNA_BOTTOM_MATRIX_VAL = (float) -3.2;
   public final static float RELATIVE_TOP_MATRIX_VAL = (float) 10.0;
   public final static float RELATIVE_BOTTOM_MATRIX_VAL = (float) 0.0;
   public final static float OLIGO_TOP_MATRIX_VAL = (float) 1000.0;
   public final static float OLIGO_BOTTOM_MATRIX_VAL = (float) 40.0;
   public final static float OLIGO_LOGGED_TOP_MATRIX_VAL = (float) 10.0;
   public final static float OLIGO_LOGGED_BOTTOM_MATRIX_VAL = (float) 5.3;
   /**
    * Standardized data uses plus or minus 2, and fixed-norm data plus or minus 1.
    */
   public final static float STAND_DATA_TOP_MATRIX_VAL = (float) 2.0;
   public final static float STAND_DATA_BOTTOM_MATRIX_VAL = (float) -2.0;
   public final static float FIXED_NORM_DATA_TOP_MATRIX_VAL = (float) 1.0;
   public final static float FIXED_NORM_DATA_BOTTOM_MATRIX_VAL =(float) -1.0;
   // display modes for data trend viewers
   public final static boolean HIST_COMMON_SCALE_DEF = true;
   public final static boolean MINIMAL_ENRICHMENT_DISPLAY_DEF = false;
   public final static boolean PATTERN_COMMON_SCALE_DEF = true;
   public final static boolean GROUP_VIEW_STANDARDIZED_DEF = true;
   public final static boolean Y_AXIS_ON_ZERO_DEF = true;
   // gene identification types
   public static final int GENE_ID = 0;
   public static final int GENE_SYMBOL = 1;
   public static final int PROBE_ID = 2;  
   // multiple correction algorithms
   public static final int BONFERRONI =
     MultipleTestingCorrection.BONFERRONI_CORRECTION.ordinal();
   /**
    * These values come from enum ordinal() calls, so they are set at class initialisation rather
    * than inlined as compile-time constants. Reordering the constants of MultipleTestingCorrection
    * therefore changes the numbers stored in BONFERRONI, NO_CORRECTION and FDR_CORRECTION.
    */
   public static final int NO_CORRECTION =
     MultipleTestingCorrection.NO_CORRECTION.ordinal();
   public static final int FDR_CORRECTION =
     MultipleTestingCorrection.FDR.ordinal();
   // network viewer constants
   public static final Color BACK_NODES_BG_COLOR = 
     new Color(255, 0, 255);
   /**
    * BACK_NODES_BG_COLOR above is RGB (255, 0, 255), full red and blue with no green, which is
    * magenta. Highlighted genes use the predefined orange of java.awt.Color.
    */
   public static final Color GENES_HIGHLIGHT_COLOR =
     Color.orange;
   // enrichment analysis types of correction
   public static final int CORRECTION_ALL_GROUPS = 0;
   public static final int CORRECTION_PER_GROUP = 1;
   // enrichment analysis directions
   public static final int OVER_REPRESENTED = 0;
   public static final int UNDER_REPRESENTED = 1;
   // minimal overlap between known sets to gene set
   public static final int MIN_OVERLAP = 1;
   // amadeus constants
   public static final int AMADEUS_MOTIF_LENGTH = 8;
   // motif enrichment constants
   // p-values
   public static final float PVAL_DEFAULT_THRESH = (float) 0.05;
   // positions of genes tss and tts ends
   public static final int TSS_END = 0;
   /**
    * TSS_END (0) and TTS_END (1) are codes for the two ends of a gene, the transcription start
    * site and the transcription termination site.
    */
   public static final int TTS_END = 1;
}
