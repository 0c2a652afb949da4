/*
 * Downloads one organism's zipped data file and unpacks it into the local organisms directory.
 * extractInput reads the organism name, and doYourThing uses it to look up the data file name in
 * the store. The server's size listing is read first so the download can be given an expected
 * size. A download is skipped when the zip is already on disk. Both the zip path and the
 * extraction directory are registered in tempFileNames, and the directory is dropped from that
 * list only after unzipping succeeds.
 */
package expander.operations;

import edu.tau.compbio.util.AlgoOutputHandler;
import edu.tau.compbio.util.OutputUtilities;
import edu.tau.compbio.util.URLHandler;

import expander.ds.MainData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

public class OrgDataDownloadOp extends ExpanderOp{

	//input parameters names
	public static final String ORG_NAME_INPUT = "Organism Name";
	
	/**
	 * Set by extractInput and used both to find the data file name and to name the extraction
	 * directory.
	 */
	private String orgName;


	public OrgDataDownloadOp(MainData inStore) {
		super(inStore, true);
	}//constructor


	@Override
	protected void defineInputConstraints() {
		super.defineInputConstraints();
		
		input.setStringParam(ORG_NAME_INPUT, 1, 1000, true);
	}//defineInputConstraints

	
	
	@Override
	protected boolean extractInput() {
		if ( ! super.extractInput() )
			return false;
		
		orgName = input.getStrVal(ORG_NAME_INPUT);

		return true;
	}//extractInput

	
	
	/**
	 * Scans a whitespace-separated listing of "name size" lines and returns the size on the line
	 * whose first token equals inFileName, or -1 when no line matches or any exception occurs
	 * while reading or parsing.
	 */
	private int getFileSize(String inSizesFileUrl, String inFileName) {
	    try {
	    	URL url = new URL(inSizesFileUrl);
	    	int res = -1;
	    	
	  
	    	// Read all the text returned by the server
	    	InputStream is = url.openStream();
	    	BufferedReader br = new BufferedReader(new InputStreamReader(is));
	    	String nextLine;
	    	while ((nextLine = br.readLine()) != null) {
	    		StringTokenizer strToken = new StringTokenizer(nextLine);
	    		String fileName = strToken.nextToken();
	    		
	    		if ( ! fileName.equals(inFileName) )
	    			continue;
	    		
	    		// The loop keeps scanning after a match, so if a name is listed twice the last
	    		// size wins.
	    		res = Integer.parseInt(strToken.nextToken());
	    	}//while
	    	br.close();
	    	is.close();
	    	
	    	return res;
	    }catch(Exception e) {
	    	e.printStackTrace();
	    	return -1;
	    }
	}//getFileSize

	
	
	public boolean doYourThing() {
		AlgoOutputHandler outputHandler = new AlgoOutputHandler(outStreamListeners);

		String fileName = store.getOrgInfo(orgName).getDataFileName();
		// The expander.orgDataUrl system property overrides the base directory; it must end with a
		// separator because file names are appended directly.
		String urlBaseDir = System.getProperty("expander.orgDataUrl", "http://downloads.example/cgi-bin/get.cgi/ver7/organisms/");
		
		String dataSizesUrl = urlBaseDir + "dataSizes.txt";
		// May be -1 when the listing is unreachable or lacks the file; the value is passed on to
		// downloadFile as is.
		int fileSize = getFileSize(dataSizesUrl, fileName);
		
		String url = urlBaseDir + fileName;
		
		String orgsDirPath = "./organisms" + File.separator; 
		String filePath = orgsDirPath + fileName;
		// Registered before the download starts, so the zip path is listed even when the download
		// later fails.
		tempFileNames.add(filePath);
		
		outputHandler.fireOutStreamText("Downloading data from: " + url);
		// An existing zip is reused without checking its size or contents.
		if ( ! (new File(filePath)).exists() ) {
			//download zip file
			System.out.println("Downloading data for " + orgName + " zip file size: " + fileSize);
			if ( ! URLHandler.downloadFile(url, filePath, fileSize, cancelled, outputHandler) ) {
				// The cancellation flag decides whether the failure is reported as an error or as
				// a cancellation.
				if ( ! cancelled.getValue() )
					errMsg = "Failed downloading file from " + url;
				else
					errMsg = "Operation cancelled";
				
				return false;
			}//if
		}//if
		//else - file already exists
		
		File zipFile = new File(filePath);
		// Covers both a reused file and one downloadFile reported as written; when cancelled,
		// errMsg is left unchanged.
		if ( ! zipFile.exists() ) {
			if ( ! cancelled.getValue() )
				errMsg = "Cannot fine file " + filePath;
			
			return false;
		}//if
		
		//unzip file
		outputHandler.fireOutStreamText("Extracting data...");
		String newDirPath = orgsDirPath + orgName;
		// Listed before extraction so that a failed or cancelled unzip leaves the directory in
		// tempFileNames.
		tempFileNames.add(newDirPath);
		if ( ! OutputUtilities.unzip(zipFile, zipFile.getParentFile(), cancelled) ) {
			if ( ! cancelled.getValue() )
				errMsg = "Failed unzipping " + filePath;

			return false;
		}//if
		// Reached only after a successful unzip, which removes the directory from the temporary
		// list.
		tempFileNames.remove(newDirPath);
		
		return true;
	}//doYourThing

	

	@Override
	public String getName() {
		return "Organism Data Downlaod";
	}//getName


}
