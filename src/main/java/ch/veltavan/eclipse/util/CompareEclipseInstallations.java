/*
 * Compares two Eclipse installation folders, given as the first and second program arguments, and
 * prints their differences to standard output. The features folder is compared first, then the
 * plugins folder. For each, readEntries turns every directory entry into an Entry by splitting its
 * file name into name, version and qualifier. compareEntries then matches left entries to right
 * entries by name. It reports the differences it finds and removes each match from the right list,
 * so whatever remains afterwards is present only on the right.
 */
package ch.veltavan.eclipse.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CompareEclipseInstallations
{

  public static void main(String[] args)
  {
    // Both arguments are required; with fewer than two an ArrayIndexOutOfBoundsException ends the
    // run before anything is printed.
    File leftSide = new File(args[0]);
    File rightSide = new File(args[1]);
    
    System.out.println("Compare eclipse installations");
    System.out.println("Left Side: "+leftSide.getAbsolutePath());
    System.out.println("Right Side: "+rightSide.getAbsolutePath());
    System.out.println();
    
    compareFeatures(leftSide, rightSide);
    System.out.println();
    comparePlugins(leftSide, rightSide);
  }

  private static void comparePlugins(File leftSide, File rightSide)
  {
    List<Entry> leftPluginList = readEntries(new File(leftSide, "plugins"));
    List<Entry> rightPluginList = readEntries(new File(rightSide, "plugins"));
    
    System.out.println("Compare Plugins:");
    System.out.println("----------------");
    compareEntries("Plugin", leftPluginList, rightPluginList);
  }

  private static void compareFeatures(File leftSide, File rightSide)
  {
    List<Entry> leftFeatureList = readEntries(new File(leftSide, "features"));
    List<Entry> rightFeatureList = readEntries(new File(rightSide, "features"));
    
    System.out.println("Compare Features:");
    System.out.println("-----------------");
    compareEntries("Feature", leftFeatureList, rightFeatureList);
  }

  private static List<Entry> readEntries(File file)
  {
    List<Entry> entryList = new ArrayList<Entry>();
    
    // The folder must exist and be a directory, because listFiles returns null otherwise and the
    // loop would throw. Plain files and subdirectories are both parsed.
    for(File entry : file.listFiles())
    {
      entryList.add(readEntry(entry));
    }
    
    return entryList;
  }

  private static Entry readEntry(File entryFile)
  {        
    String symbolicName = entryFile.getName();
    // The name is split at the first underscore, so "foo_1.2.3.qual.jar" gives name "foo" and
    // version "1.2.3.qual". A name without an underscore gets version "", and "a_b_1.0" gives name
    // "a" and version "b_1.0".
    String version = StringUtils.substringAfter(symbolicName, "_");
    version = StringUtils.removeEnd(version, ".jar");    
    symbolicName = StringUtils.substringBefore(symbolicName, "_");
    
    String qualifier = "";
    // Only a version with exactly four dot-separated parts has a qualifier: "1.2.3.qual" becomes
    // version "1.2.3" and qualifier "qual". "1.2.3" keeps qualifier "".
    if (StringUtils.countMatches(version, ".") == 3)
    {
      qualifier = StringUtils.substringAfterLast(version, ".");
      version = StringUtils.substringBeforeLast(version, ".");
    }
    return new Entry(symbolicName, version, qualifier);
  }
  
  private static void compareEntries(String artifactType, List<Entry> leftEntries, List<Entry> rightEntries)
  {
    for (Entry leftEntry : leftEntries)
    {
      // The right list is consumed as matches are found, so the second loop sees only unmatched
      // right entries. When names repeat, each left entry takes the first remaining right entry
      // with that name.
      Entry rightEntry = searchAndRemove(rightEntries, leftEntry);
      if (rightEntry == null)
      {
        System.out.println("Missing: " + artifactType + " " + leftEntry.name
                + " is missing on the right side.");
        continue;
      }
      
      if (!rightEntry.version.equals(leftEntry.version))
      {
        System.out.println("Version: " + artifactType + " " + leftEntry.name +" has version "+leftEntry.version+" on the left and "+rightEntry.version+" on the right side.");
        // A version difference skips the qualifier check, so at most one difference line is
        // printed per pair.
        continue;
      }      
      
      if (!rightEntry.qualifier.equals(leftEntry.qualifier))
      {
        System.out.println("Qualifier: " + artifactType + " " + leftEntry.name +" has qualifier "+leftEntry.qualifier+" on the left and "+rightEntry.qualifier+" on the right side.");
      }           
    }
    
    for (Entry rightEntry : rightEntries)
    {
      System.out.println("Missing: " + artifactType + " " + rightEntry.name + " is missing on the left side.");
    }
  }
  
  private static Entry searchAndRemove(List<Entry> entries, Entry searchFor)
  {
    Iterator<Entry> iterator = entries.iterator();
    while (iterator.hasNext())
    {
      Entry entry = iterator.next();
      if (entry.name.equals(searchFor.name))
      {
        // Removing through the list rather than the iterator is safe here only because the method
        // returns right after the removal.
        entries.remove(entry);
        return entry;
      }
    }
    return null;
  }
  
  private static class Entry
  {
    String name;
    String version;    
    String qualifier;

    public Entry(String name, String version, String qualifier)
    {
      this.name = name;
      this.version = version;     
      this.qualifier = qualifier;  
    }    
  }

}
