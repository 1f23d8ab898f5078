/*
 * Compares two file finder configurations bundled on the classpath and prints the finder names
 * each has that the other lacks. run loads A with FileFinderRegistryBuilder and B with
 * FileFinderRegistryBuilderNew. diff then turns each registry's names into lists, and
 * lookForMissing checks them in both directions.
 */
package jpl.mipl.mars.viewer.finder.config;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class FinderConfigDiffer {

	/**
	 * ClassLoader resource names take no leading slash, so this path is relative to the classpath
	 * root.
	 */
	public static final String finderConfigPath = "jpl/mipl/mars/viewer/finder/config/";
	public static final String finderConfigA = finderConfigPath + "filefinder.xml";
	public static final String finderConfigB = finderConfigPath + "filefinder_class.xml";

	public FinderConfigDiffer() {
	}
	
	public void run() {
		FileFinderRegistry fRegistryA = load(finderConfigA, false);
		FileFinderRegistry fRegistryB = load(finderConfigB, true);
		diff(fRegistryA, fRegistryB);
	}
	
	/**
	 * Any exception while opening or building yields null rather than a partial registry.
	 */
	protected FileFinderRegistry load(String path, boolean newFormat) {
		FileFinderRegistry registry = null;
		try {
			ClassLoader loader = getClass().getClassLoader();
			InputStream stream = loader.getResourceAsStream(path);
			if(newFormat) {
				FileFinderRegistryBuilderNew builder = new FileFinderRegistryBuilderNew();
				builder.build(stream);
				registry = builder.getRegistry();
			}
			else {
				FileFinderRegistryBuilder builder = new FileFinderRegistryBuilder();
				builder.build(stream);
				registry = builder.getRegistry();
			}
		}
		catch(Exception e) {
			registry = null;
		}	
		return registry;
	}
	
	protected void diff(FileFinderRegistry registryA, FileFinderRegistry registryB) {
		String[] namesAFinderArray = registryA.getFileFinderNames();
		String[] namesBFinderArray = registryB.getFileFinderNames();
		
		List<String> namesAList = Arrays.asList(namesAFinderArray);
		List<String> namesBList = Arrays.asList(namesBFinderArray);
		
		System.out.println("List of file finders found in A but not B:");
		lookForMissing(namesAList, namesBList);
		
		System.out.println("List of file finders found in B but not A:");
		lookForMissing(namesBList, namesAList);
	}
	
	/**
	 * Prints, in lookHere's order, each name that inThese lacks, repeating duplicates. Example: A
	 * = [x, y] and B = [y, z] print x in the first pass and z in the second.
	 */
	protected void lookForMissing(List<String> lookHere, List<String> inThese) {
		for(String name: lookHere) {
			if(!inThese.contains(name)) {
				System.out.println("  " + name);
			}
		}
	}
	
	public static void main(String[] args) {
		FinderConfigDiffer differ = new FinderConfigDiffer();
		differ.run();
	}
}
