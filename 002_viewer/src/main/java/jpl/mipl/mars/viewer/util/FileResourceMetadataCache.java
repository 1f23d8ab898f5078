/*
 * Bounded cache of FileResource metadata keyed by location, answering modification time and size
 * lookups with NO_VALUE (-1) for unknown keys. Entries keep insertion order, and when an add
 * pushes the count past maxSize, the oldest numberOfItemsToClean entries are dropped. The shared
 * instance is created lazily, and every public method synchronizes on the cache.
 */
package jpl.mipl.mars.viewer.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jpl.mipl.mars.viewer.api.FileResource;

public class FileResourceMetadataCache 
{
   public static final long NO_VALUE = -1;
   public static final int MAX_SIZE = 8192;
   
   public static final double CLEAN_RATIO = 0.10d; 
   
   protected int maxSize = MAX_SIZE;
   
   protected Map<String, FileResource> lookup;
   
   protected boolean removeBeforePut = true;
   protected int numberOfItemsToClean;
   
   private static volatile FileResourceMetadataCache _instance = null;
   private static Object mutex = new Object();

   public static FileResourceMetadataCache getInstance() 
   {
      // Double-checked locking; the volatile field makes the fully constructed instance visible to
      // other threads.
      if (_instance == null) {
         synchronized (mutex) {
            if (_instance == null) {
               _instance = new FileResourceMetadataCache();
            }
         }
      }
      return _instance;
   }
      
   protected FileResourceMetadataCache() {
      this(MAX_SIZE);
   }
   
   public FileResourceMetadataCache(int maxSize) {
      this.maxSize = maxSize;
      init();
   }
   
   protected void init() {
      // With the default 8192 entries, 10% gives 819 entries removed per cleanup.
      numberOfItemsToClean = (int)(maxSize * CLEAN_RATIO);
      lookup = new LinkedHashMap<String, FileResource>(256, 0.75F, false);
   }
   
   public synchronized void addEntry( FileResource fr ) 
   {
      FileResource put = fr;
      String key = fr.getLocation();
      FileResource old = lookup.get(key);
      // Removing first matters because a plain put on an existing key keeps its old insertion
      // position; removal moves the refreshed key to the newest end.
      if (old != null) {
         if (removeBeforePut) {
            lookup.remove(key);
         }
         // A new resource missing its modification time or size does not overwrite the known one;
         // the old entry is re-inserted instead.
         if (! fr.isModificationTimeSet() || ! fr.isSizeSet()) {
            put = old;
         }
      }
      lookup.put(key, put);
      
      checkSpace();
   }
   
   public synchronized long getModificationTime(String key) {
      long temp = NO_VALUE;
      if (lookup.containsKey(key)) {
         FileResource fr = lookup.get(key);
         if (fr != null) {
            temp = fr.getModificationTime();
         }
      }
      return temp;
   }

   public synchronized long getFilesize(String key) {
      long temp = NO_VALUE;
      if (lookup.containsKey(key)) {
         FileResource fr = lookup.get(key);
         if (fr != null) {
            temp = fr.getSize();
         }
      }
      return temp;
   }

   protected synchronized void checkSpace() {
      int size = lookup.size();
      if (size > maxSize) {
         performCleanup();
      }
   }

   protected synchronized void performCleanup() {
      Iterator<String> it = lookup.keySet().iterator();
      
      int count = 0;
      List<String> removes = new ArrayList<String>();
      // Iteration starts at the oldest inserted key.
      while (it.hasNext() && count < numberOfItemsToClean) {
         String key = it.next();
         removes.add(key);
         count++;
      }
      // Keys are collected first and removed afterward, since removing from the map while
      // iterating its key set would fail.
      for (String key : removes) {
         lookup.remove(key);
      }
   }
   
   public synchronized void clear() {
      lookup.clear();
   }
   
}
