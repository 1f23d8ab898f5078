package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpl.mipl.mars.viewer.finder.MarsImageFileFinder;

public class FilterUnderlayRetainer 
{

   public FilterUnderlayRetainer() 
   {}

   /**
    * Adds the source (underlay) file for each geometry type found in the
    * second list, taken from the first list, when the second list lacks one.
    * The second list itself is not modified; a copy is returned.
    * 
    * @param finder
    * @param fileList
    * @param activeList
    * @return Copy of activeList with any missing source files added
    */
   public List ensureSourceTypeIncludes(MarsImageFileFinder finder, List fileList, List activeList)
   {  
      // copy so the incoming list is left untouched
      List result = new ArrayList();
      // ensureLists appends to the list it is given, which here is the copy.
      result.addAll(activeList);
      
      ensureLists(finder, fileList, result);
      
      return result;
   }
   
   protected void ensureLists(MarsImageFileFinder finder, List fileList, List activeList) 
   {
      List geoTypes = getGeoTypes(finder, fileList);
      List activeGeoTypes = getGeoTypes(finder, activeList);
      
      // For each geometry type present in the active list but lacking a source file there, the
      // matching source entry from fileList is appended. Appended entries are not checked again.
      Iterator it = activeGeoTypes.iterator();
      while (it.hasNext())
      {
         Integer geo = (Integer) it.next();
         int activeIdx = getIndexForGeoSource(finder, activeList, geo.intValue());
         if (activeIdx == -1) 
         {
            int fileIdx = getIndexForGeoSource(finder, fileList, geo);
            if (fileIdx != -1)
            {
               // take the source from the file list
               activeList.add( fileList.get(fileIdx) );
            }
         }
      }
      
   }
  
   protected int getIndexForGeoSource(MarsImageFileFinder finder, List list, int geoType) {
      int idx = -1;
      // Scanning from the end and overwriting idx on each match leaves the lowest matching index,
      // the first match in list order. -1 means none.
      for (int i=list.size()-1; i >=0; i--) 
      {
         String fileName = null;
         
         Object o = list.get(i);
         // Non-String entries are ignored here and in getGeoTypes.
         if (o instanceof String)
         {
            fileName = (String) o;
            
            String imageType = finder.extractImageType(fileName, (short) 1);
            int gt = finder.extractGeometryType(fileName);
            if (finder.isTypeSource(imageType) && gt == geoType)
            {
               idx = i;
            }
         }
      }      
      
      return idx;      
   }
   
   protected List<Integer> getGeoTypes(MarsImageFileFinder finder, List list) 
   {
      List results = new ArrayList();
      
      // Types come out in reverse list order, with no duplicates.
      for (int i=list.size()-1; i >=0; i--) 
      {
         String fileName = null;
         
         Object o = list.get(i);
         if (o instanceof String)
         {
            fileName = (String) o;
            int gt = finder.extractGeometryType(fileName);
            Integer gtI = new Integer(gt);
            if (! results.contains(gtI)) {
               results.add(gtI);
            }
         }
      }      
      
      return results;
   }
   
}
