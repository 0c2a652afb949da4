/*
 * Runs the DICER algorithm on the current study's expression data and reports what it finds to the
 * output listeners. doYourThing copies the study into a probe-by-condition float matrix. It then
 * defines classes in one of three ways: user-defined condition series laid out as contiguous
 * column blocks, a selected target group set against all remaining conditions as background, or a
 * classes file path handed straight to DICER_main. condGroup records which conditions belong to
 * each class and is exposed through getCondGroup. After runAlgo, the down- and up-correlated
 * clusters, modules and meta-clusters are written out as text.
 */
package expander.operations;

import edu.tau.compbio.util.AlgoOutputHandler;
import edu.tau.compbio.util.OrderedHash;

import expander.ds.MainData;
import expander.ds.StudyWrapper;

import java.io.File;
import java.util.ArrayList;

import main_scripts.DICER_main;

import math_utils.ExpressionMatrix;

public class  DicerOp extends StudyOp {


	public static final String NAME="DICER";
	
	private int k_value = 2;
	/**
	 * Passed unchanged as the last argument to every DICER_main constructor used below.
	 */
	private int cla=0;
	private String classPath=null;
	private boolean useClassPathFile=false;
	private String type = "pearson";
	
	private boolean isSerDefined;
	private String[] selCondGroup;
	
	
	/**
	 * Maps each class name to its condition titles, in the order the classes occupy matrix
	 * columns; replaced with a new map on each doYourThing run.
	 */
	private OrderedHash<String,Object[]> condGroup;
	

	/**
	 * inSelCondGroup is read only when neither a class file nor series are used, and inClassPath
	 * only when inUseClassPathFile is true.
	 */
	public DicerOp(MainData inData,String[] inSelCondGroup,String inClassPath,int inCla, boolean inUseClassPathFile,boolean inIsSerDefined) {
		super(inData,false);
		cla = inCla;
		classPath = inClassPath;
		useClassPathFile = inUseClassPathFile;
		isSerDefined = inIsSerDefined;
		selCondGroup=inSelCondGroup;
		
	}		
	
	public boolean doYourThing() {
				study.areCondSubsetsDefined();
				DICER_main dicer;
				StudyWrapper studyW = new StudyWrapper(study);
				String[] header = studyW.getConditionTitles();
				int sizeProbes = studyW.sizeProbes();
				int sizeConds= studyW.sizeConditions();
				float[][] mat = new float[sizeProbes][sizeConds];
				ArrayList<String>  genesID= new ArrayList<String>();
				condGroup = new OrderedHash<>();
				
				// Row index matches the genesID index, so row r of the matrix belongs to gene
				// genesID.get(r).
				for (int row = 0; row < sizeProbes; row++) {
					mat[row] = studyW.getDataRow(row);
					genesID.add(studyW.getGeneId(row));
				}
				
				// This matrix keeps the study's own column order and is used only by the
				// class-file branch; the other two branches rebuild e_mat after reordering
				// columns.
				ExpressionMatrix e_mat = new ExpressionMatrix(mat, header, genesID);
				
				if(useClassPathFile==false){
					if(isSerDefined==true) {
						
						String[] series = study.getConditionSeries();
						int numOfSers = series.length;
						String[][] serConds = new String[numOfSers][];
						
						for (int i = 0; i < numOfSers; i++) {
							serConds[i] = study.getConditionsInSeries(series[i]);
						}
						
						int colCount =0;
						ArrayList<Integer> fromTo = new ArrayList<>();
						ArrayList<String> names = new ArrayList<>();
						int prevBorder=0;
						
						//Reorder Conditions and Series according to user defined series
						for (int serInd = 0; serInd < numOfSers; serInd++){
							// Each series becomes one contiguous block of columns, and fromTo gets
							// its inclusive start and end; series of 3 and 2 conditions give
							// 0,2,3,4.
							names.add(series[serInd]);
							
							fromTo.add(prevBorder);
							fromTo.add(prevBorder+serConds[serInd].length-1);
							prevBorder +=serConds[serInd].length;
							for (int condId = 0; condId < serConds[serInd].length; condId++) {
								int condIndInMat = studyW.getConditionIndex(serConds[serInd][condId]);
								// Column colCount of header and mat is overwritten with the next
								// condition in series order, with values fetched by that
								// condition's own index in the wrapper.
								header[colCount]=serConds[serInd][condId];
								float[] condValues = studyW.getDataColumn(condIndInMat);
								//copy column data according to probes
								for (int row = 0; row < sizeProbes; row++) {
									mat[row][colCount]=condValues[row];
								}
								 
								colCount++;
							}
							//Setting Series in OrderedHash
							condGroup.put(series[serInd], serConds[serInd]);
							
						}
						
						// Start and end pairs, one pair per class, in the same order as
						// ClassesNames.
						int[] classesBorders= new int[fromTo.size()];
						  for (int i = 0; i < classesBorders.length; i++)
						  {          classesBorders[i] = fromTo.get(i);
						  }
						String[] ClassesNames = new String[names.size()];
						  for (int i = 0; i < ClassesNames.length; i++)
						  {          ClassesNames[i] = names.get(i);
						  }
						  e_mat = new ExpressionMatrix(mat, header, genesID);
						dicer = new DICER_main(e_mat,classesBorders,ClassesNames,cla);
						
					}
					else
					{
							// Two classes: the selected conditions as Target and every other
							// condition, in study order, as Background.
							int numOfSers = 2;
							String[][] serConds = new String[numOfSers][];
							serConds[0] =  selCondGroup;
							
							int numOfConds = study.sizeConditions();
							study.getConditionTitles();
							boolean[] tmp = new boolean[numOfConds];
							ArrayList<String> tmpSecondCondNames = new ArrayList<>();
							String[] secondCondGroup = new String[numOfConds-selCondGroup.length];
							
							for (int i = 0; i < selCondGroup.length; i++) {
								// Marks selected conditions by index so that the unmarked ones can
								// be collected as the background group.
								tmp[study.getConditionIndex(selCondGroup[i])] =true;
							}
							
							for (int i = 0; i < tmp.length; i++) {
								if(tmp[i]==false)
									tmpSecondCondNames.add(study.getConditionTitle(i));
							}
							
							for (int i = 0; i < tmpSecondCondNames.size(); i++) {
								secondCondGroup[i]=tmpSecondCondNames.get(i);
							}
							
							serConds[1] =  secondCondGroup;

							int colCount =0;
							
							// Inclusive borders of both blocks; with 3 selected of 10 conditions
							// they are 0,2,3,9.
							int[] borders = new int[4];
							borders[0]=0;
							borders[1] =  selCondGroup.length-1;
							borders[2] = selCondGroup.length;
							borders[3] = numOfConds-1;
							int[] classesBorders = borders;
							
							String[] ClassesNames = {"Target","Background"};
							
							//Reorder Conditions: selected group first, then the rest
							for (int serInd = 0; serInd < numOfSers; serInd++){
								for (int condId = 0; condId < serConds[serInd].length; condId++) {
									int condIndInMat = studyW.getConditionIndex(serConds[serInd][condId]);
									header[colCount]=serConds[serInd][condId];
									float[] condValues = studyW.getDataColumn(condIndInMat);
									//copy column data according to probes
									for (int row = 0; row < sizeProbes; row++) {
										mat[row][colCount]=condValues[row];
									}
									 
									colCount++;
								}
								// Background conditions follow the target block, matching the
								// borders computed above.
								condGroup.put(ClassesNames[serInd], serConds[serInd]);
								
							}
					
							  e_mat = new ExpressionMatrix(mat, header, genesID);
							dicer = new DICER_main(e_mat,classesBorders,ClassesNames,cla);
					}
					
				}
					else{
					File classFile = new File(classPath);
					// A missing classes file sets errMsg and returns false before DICER is built
					// or run.
					if (!classFile.exists())
					{
							errMsg = "Classes data file does not exists";
							return false;
					}
					dicer = new DICER_main(e_mat,classPath,cla);
					createCondGroup();
					
				}
				
				dicer.runAlgo(true, false);
				
				// The four results go to outStreamListeners as text lines, each prefixed with
				// NAME.
				AlgoOutputHandler out = new AlgoOutputHandler(outStreamListeners);
				out.fireOutStreamText(NAME + " down-correlated clusters: " + dicer.getDownCorrelatedClusters());
				out.fireOutStreamText(NAME + " up-correlated clusters: " + dicer.getUpCorrelatedClusters());
				out.fireOutStreamText(NAME + " modules: " + dicer.getModules());
				out.fireOutStreamText(NAME + " meta-clusters: " + dicer.getMetaClusters());
				
				return true;
	}
	

	private void createCondGroup() {
	}

	/**
	 * Null until doYourThing first runs; after a class-file run it is an empty map, because
	 * createCondGroup adds nothing.
	 */
	public OrderedHash<String,Object[]> getCondGroup()
	{
		return condGroup;
	}

	@Override
	public String getName()
	{		
		return NAME;
	}	
	

	
}
