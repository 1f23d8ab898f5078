/*
 * Prints every JVM system property to a stream, one "property: key = value" line each, after a
 * header line. The keys are copied from System.getProperties() into a list and sorted by
 * KeySortComparator, which puts keys starting with "miv" ahead of all others and orders each group
 * alphabetically.
 */
package jpl.mipl.mars.viewer.util;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Useful static utility class for dumping system properties.
 */
public class SystemPropertyDumper {
   
   protected static final String MIV_PROPERTY_PREFIX = "miv";
   
   /** Dumps property list to stdout.
    */
   public static void dump() {
      dump(System.out);
   }

   /** Dumps property list, sorted with "miv" properties first, to the given stream.
    */
   public static void dump(PrintStream out) {
      Properties p = System.getProperties();
      // The cast through the raw Enumeration treats the Object-keyed property table as String
      // keys; this is unchecked.
      List<String> sortedKeys = sortKeys( (Enumeration<String>) (Enumeration) p.keys() );
      out.println("\n** Printing system properties:");
      for (String key : sortedKeys) {
         // getProperty yields null for a value that is not a String, which prints as "null".
         String val = p.getProperty(key);
         out.println(formatProperty(key, val));
      }
   }
   
   protected static String formatProperty(String key, String val) {
      return "property: " + key + " = " + val;
   }
   
   protected static List<String> sortKeys(Enumeration<String> keys) {
      KeySortComparator comparator = new KeySortComparator();
      // create list and sort it
      
      ArrayList<String> keyList = Collections.list(keys);
      Collections.sort(keyList, comparator);
      return keyList;
   }
   
   static class KeySortComparator implements Comparator<String> {

      public int compare(String arg0, String arg1) {

         int result=-1;
         // Null keys sort before any non-null key, and two nulls compare equal.
         if (arg0==null && arg1==null) {
            result = 0;
         }
         else if (arg0==null) {
            result = -1;
         }
         else if (arg1==null) {
            result = 1;
         }
         else {
            boolean a0Miv = arg0.startsWith(MIV_PROPERTY_PREFIX);
            boolean a1Miv = arg1.startsWith(MIV_PROPERTY_PREFIX);
            // Example: "miv.x" versus "java.home" gives a0Miv true and a1Miv false, so the result
            // is -1 and the "miv" key comes first, even though 'j' < 'm'.
            if (a0Miv==a1Miv) {
               result = arg0.compareTo(arg1);
            }
            else {
               result = a0Miv ? -1 : 1; 
            }
         }
         return result;
      }
      
   }
   
   
}
