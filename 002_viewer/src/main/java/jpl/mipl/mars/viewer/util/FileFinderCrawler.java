/*
 * Walks a file finder's sol range one sol at a time, issuing an EDR query per sol and recording
 * which sols returned at least one result. An inner tracker holds the next sol to visit and is
 * shared across calls, so each getPopulatedSols call continues where the previous one stopped. A
 * call consumes up to chunkSize sols, or all remaining sols with NO_CHUNK, and callers loop on
 * hasMore until the range is exhausted, as main does with chunks of 20. While ignoreFFEx is true a
 * failed query is swallowed and that sol simply counts as empty.
 */
package jpl.mipl.mars.viewer.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jpl.mipl.mars.viewer.api.EdrQuery;
import jpl.mipl.mars.viewer.api.EdrResult;
import jpl.mipl.mars.viewer.api.SolRange;
import jpl.mipl.mars.viewer.finder.FileFinderException;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;
import jpl.mipl.mars.viewer.finder.MarsImageFileFinderFactory;

public class FileFinderCrawler {

   /**
    * Sentinel meaning a single call has no per-call limit and crawls the whole remaining range.
    */
   public static final int NO_CHUNK = -1;
   
   protected MarsImageFileFinder finder;
   protected boolean ignoreFFEx = true;
   
   ////// Query setup
   protected boolean edrOnly = true;
   
   protected int chunkSize = NO_CHUNK;   
   protected SolRangeTracker tracker;
   
   public FileFinderCrawler(MarsImageFileFinder finder) {
      this.finder = finder;
      init();
   }

   protected void init() {
      // Needs finder already assigned, since the tracker is built from the finder's sol range.
      tracker = new SolRangeTracker(finder.getSolRange());
   }

   protected void setEdrOnly(boolean flag) {
      edrOnly = flag;
   }
   
   protected boolean getEdrOnly() {
      return edrOnly;
   }
   
   protected void setChunkSize(int size) {
      // Sizes below 1, such as 0 or -5, become NO_CHUNK rather than yielding an empty chunk.
      if (size < 1) {
         size = NO_CHUNK;
      }
      chunkSize = size;
   }
   
   protected int getChunkSize() {
      return chunkSize;
   }
   
   public CrawlerResult getPopulatedSols() throws FileFinderException {
      CrawlerResult result = new CrawlerResult();
      int cnt = 0;
      while ((chunkSize == NO_CHUNK || cnt < chunkSize) && tracker.hasNext())
      {
         int sol = tracker.next();
         if (cnt == 0) {
            result.initialSol = sol;
         }
         // Marks the last sol of this chunk, either the chunkSize-th sol or the final sol of the
         // range; with range 0..44 and chunk 20, calls cover 0-19, 20-39 and 40-44. With NO_CHUNK,
         // cnt + 1 never equals -1, so only exhaustion sets endSol.
         if (cnt + 1 == chunkSize || ! tracker.hasNext()) {
            result.endSol = sol;
         }
         
         cnt++;
         EdrQuery query = generateEdrQueryForSol(sol);
         EdrResult edrResult = null;
         try {
            edrResult = finder.queryEdrs(query);
         } 
         catch (FileFinderException ffex) 
         {
            // Rethrow only when failures are not ignored; otherwise edrResult stays null and the
            // sol is not added.
            if (! ignoreFFEx) {
               throw ffex;
            }
         }
         if (edrResult != null && edrResult.getSize() > 0) {
            result.solsWithData.add(sol);
         }
      }
      return result;
   }
   
   public boolean hasMore() {
      return tracker.hasNext();
   }
   
   
   protected EdrQuery generateEdrQueryForSol(int sol) {
      EdrQuery query = new EdrQuery();
      query.setSol(sol);
      // The finder supplies the sol's string form, so the query parameter matches that finder's
      // naming.
      query.setParameter("sol", finder.formatSol(sol));

      query.setParameter("filterVersions", new Boolean(false));
      
      return query;
   }
   
   class SolRangeTracker 
   {
      SolRange target;
      
      boolean isUknownSupported;
      int nextSol;
      
      public SolRangeTracker(SolRange range) {
         target = range;
         init();
      }
      
      protected void init() {
         isUknownSupported = target.isUnknownUsed();
         nextSol = target.getStart();
      }
      
      public boolean hasNext() {
         // A pending -1 counts as another step only when the range is defined.
         if (nextSol == -1) {
            if (target.isRangeDefined()) {
               return true;
            }
            else {
               return false;
            }
         }
         if (nextSol <= target.getEnd()) {
            return true;
         }
         return false;
      }
      
      public int next() {
         int temp = nextSol;
         if (nextSol == -1) {
            // After handing out -1, the tracker moves to the range start.
            nextSol = target.getStart();
         }
         else if (nextSol <= target.getEnd()) {
            // Advances only while inside the range; once nextSol passes the end, hasNext turns
            // false.
            nextSol++;
         }
         return temp;
      }
   }
   
   public static void main(String[] args) 
   {
      if (args.length < 2) {
         System.err.println("Expected arguments: ffType ffRoot");
         System.exit(2);
      }
      
      String ftype = args[0];
      String froot = args[1];
      
      MarsImageFileFinder finder = null;
      try {
         finder = MarsImageFileFinderFactory.createInstance(ftype, froot);
      }
      catch (IOException ioex) {
         System.out.println("Unabled to instantiate file finder: " + ioex.getMessage() );
         System.exit(2);
      }
      if (finder == null) {
         System.out.println("Unabled to instantiate file finder.");
         System.exit(2);
      }
      
      FileFinderCrawler crawler = new FileFinderCrawler(finder);
      // Chunks of 20 sols, so progress is printed after every 20 queries.
      crawler.setChunkSize(20);
      
      int totalSolsWithData = 0;
      List allSols = new ArrayList();
      
      while (crawler.hasMore()) 
      {
         CrawlerResult result = null;
         try {
            result = crawler.getPopulatedSols();
         }
         catch (FileFinderException ffex) {
            System.out.println("Unabled to query file finder: " + ffex.getMessage());
            System.exit(2);         
         }
         
         // Each chunk is reported separately, with its initialSol and endSol bounds when nothing
         // was found.
         if (result != null) 
         {
            int szSolsWithData = result.solsWithData.size();
            
            if (szSolsWithData == 0) 
            {
               System.out.println("No products found in SOLs " + result.initialSol +
                     " to " + result.endSol);
            }
            else {
               totalSolsWithData += szSolsWithData;
               allSols.addAll( result.solsWithData );
               
               StringBuffer sb = new StringBuffer("Found data in SOLs: ");
               for (Integer sol : result.solsWithData) {
                  sb.append(sol).append("  ");
               }
               System.out.println(sb.toString());
               
            }
            
         }
      }
      
      System.out.println("Total number of SOLs with data: " + totalSolsWithData);

   }

   /**
    * initialSol and endSol stay 0 when no sol was visited in the call.
    */
   class CrawlerResult {
      public List<Integer> solsWithData = new ArrayList<Integer>();
      public int initialSol;
      public int endSol;
   }
   
}
