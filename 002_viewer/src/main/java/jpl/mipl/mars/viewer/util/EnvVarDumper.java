/*
 * Prints environment variables to a stream; the no-argument form targets standard output, and the
 * stream form reads the process environment, printing one placeholder line when it is empty,
 * otherwise one buffered block of NAME/VALUE lines.
 */
package jpl.mipl.mars.viewer.util;

import java.io.PrintStream;
import java.util.Map;

public class EnvVarDumper 
{
   public static void dump() {
      dump(System.out);
   }

   public static void dump(PrintStream stream) 
   {
      Map<String, String> map = System.getenv();
      if (map == null || map.isEmpty()) {
         stream.println(" ENV: {empty}");
      } else {
         dump(stream, map);
      }
   }

   public static void dump(PrintStream stream, Map<String, String> map) {
      StringBuffer sb = new StringBuffer();
      sb.append("\n** Printing environment variables:\n");
      for (String key : map.keySet())
      {
         // Null keys and null values are skipped, so such entries never appear in the output.
         if (key == null) {
            continue;
         }
         String value = map.get(key);
         if (value == null) {
            continue;
         }
         sb.append(" ENV: NAME = ").append(key).append("    VALUE = ").append(value).append("\n");
      }
      stream.println(sb.toString());      
   }

}
