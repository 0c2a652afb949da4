package expander.operations;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import edu.tau.compbio.io.IOStorage;
import edu.tau.compbio.pathway.EnrichmentResult;

import expander.ds.EnrichmentSol;
import expander.ds.GeneSetsData;
import expander.ds.MainData;

/**
 * The rules and branches of the GO and location enrichment operations, on the sample organism and
 * the group G1 (genes 1001-1004, band 1p36).
 */
public class GOLocationEnrichmentTest {
	private MainData data;
	private GeneSetsData sets;

	@Before
	public void loadGroups() throws Exception {
		data = new MainData();
		data.setOrgInfo(data.getOrgInfo("human"));
		sets = GeneSetsData.read("src/test/resources/goloc/groups.txt", "groups", "human", data.getGeneDB());
	}

	private void fillCommon(GeneSetsOp inOp) {
		IOStorage input = inOp.getInput();
		input.setParamVal(GeneSetsOp.GENE_SETS_SOLUTION, sets);
		input.setParamVal(GeneSetsOp.BG_SET_SELECTION_INPUT, GeneSetsOp.BG_ALL_GENES);
		input.setParamVal(GeneSetsOp.THRESH_PVAL_INPUT, 0.05f);
	}

	private FuncAnalOp goOp(String inDir, Boolean[] inSubTypes) {
		FuncAnalOp op = new FuncAnalOp(data);
		fillCommon(op);
		op.getInput().setParamVal(FuncAnalOp.FILES_LOC_INPUT, inDir);
		op.getInput().setParamVal(FuncAnalOp.MAX_CLASS_SIZE_INPUT, 100000);
		op.getInput().setParamVal(FuncAnalOp.ANNOT_SUB_TYPES_INPUT, inSubTypes);
		return op;
	}

	@Test
	public void goNeedsTheAnnotationFolderAndASubType() {
		FuncAnalOp op = goOp("./organisms/human/noGO", new Boolean[] { true, true, true });
		assertFalse(op.run());
		assertTrue(op.getErrMsg(), op.getErrMsg().contains("cannot find path ./organisms/human/noGO"));

		op = goOp("./organisms/human/GO", new Boolean[] { false, false, false });
		assertFalse(op.run());
		assertTrue(op.getErrMsg(), op.getErrMsg().contains("at least one annotation sub-type"));
	}

	@Test
	public void iterationsCorrectPValuesByRandomGroups() {
		FuncAnalOp op = goOp("./organisms/human/GO", new Boolean[] { true, true, true });
		op.getInput().setParamVal(FuncAnalOp.BOOTSTRAPS_INPUT, 1000);
		assertTrue(op.getErrMsg(), op.run());
		EnrichmentSol sol = (EnrichmentSol) op.getSolution();
		assertTrue(sol.arePValsCorrected());
		EnrichmentResult res = sol.getEnrichments().get(0);
		// A random group of four is as enriched about once in 7000 times, so few of the 1000 are.
		assertEquals(3.076e-5, res.getRawPValue("apoptotic process"), 1e-8);
		assertTrue(res.getPValue("apoptotic process") < 0.01);
		// Two kinases in four genes (raw p 0.046) happen by chance in about one random group of 7.
		assertFalse(res.isEnriched("kinase activity"));
	}

	@Test
	public void locationIgnoresKnownClustersAndFiltersRedundantResults() {
		LocationAnalOp op = new LocationAnalOp(data);
		fillCommon(op);
		IOStorage input = op.getInput();
		input.setParamVal(GeneSetsOp.MULT_TESTS_CORRECTION_INPUT,
				edu.tau.compbio.stat.MultipleTestingCorrection.NO_CORRECTION);
		input.setParamVal(GeneSetsOp.MULT_TESTS_CORRECTION_GROUPS, 0);
		input.setParamVal(LocationAnalOp.LOC_TYPES_INPUT, new Boolean[] { true, true, true });
		input.setParamVal(LocationAnalOp.IGNORE_GENE_CLUSTS_INPUT, true);
		input.setParamVal(LocationAnalOp.FILTER_REDUNDANT_INPUT, true);
		assertTrue(op.getErrMsg(), op.run());
		EnrichmentSol sol = (EnrichmentSol) op.getSolution();
		// 1003 of the cluster 1003-1004 is left out: the band's other 3 genes of 59.
		assertArrayEquals(new String[] { "1p36" }, sol.getCategoryNames());
		assertEquals(1.0 / 32509, sol.getEnrichments().get(0).getPValue("1p36"), 1e-12);
	}
}
