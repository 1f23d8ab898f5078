/*
 * Builds a finder from the factory by type and root and asks it for one sol's EDRs. It then asks
 * for the RDRs of a one-element EDR group, looked up with getRdrsFor by the first EDR's toString.
 * An empty sol ends the run before the second query.
 */
import java.util.List;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.RdrQuery;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinderFactory;

/**
 * Finder API: the EDRs of a sol and the RDRs of its first EDR. Arguments: finder type, tree root, sol.
 */
public class FinderExample {
	public static void main(String[] args) throws Exception {
		MarsImageFileFinder finder = MarsImageFileFinderFactory.createInstance(args[0], args[1]);
		EdrQuery edrQuery = new EdrQuery();
		edrQuery.setSol(Integer.parseInt(args[2]));
		List edrs = finder.queryEdrs(edrQuery).getEdrs();
		System.out.println("EDRs of sol " + finder.formatSol(edrQuery.getSol()) + ": " + edrs);
		if (edrs.isEmpty()) {
			return;
		}

		RdrQuery rdrQuery = new RdrQuery();
		rdrQuery.setEdrGroup(edrs.subList(0, 1));
		System.out.println("RDRs of the first EDR: " + finder.queryRdrs(rdrQuery).getRdrsFor(edrs.get(0).toString()));
	}
}
