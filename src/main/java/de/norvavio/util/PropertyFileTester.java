/*
 * Command-line check that every resource key passed as a string literal to getString or getObject
 * in Java sources exists in at least one .properties file. The constructor resolves which source
 * files and which property files take part. checkFiles loads each property file as a bundle, then
 * for every source file runs extractKeys and checkKeyList and prints the keys that no bundle
 * contains. Load and read failures are printed to standard error and do not stop the run.
 */
package de.norvavio.util;

import gnu.regexp.RE;
import gnu.regexp.REMatch;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class PropertyFileTester 
{
	private static final String SUFFIX = ".properties";

	private File resourceDir;
	private File[] sourceFiles;
    private File[] resourceFiles;

	protected PropertyFileTester(final File sourceRoot, final File resourceRoot) {
	
		FileFilter filter = null;
		String base = null;

		// A directory contributes only its own .java files, since listFiles does not recurse;
		// anything else is taken as a single source file.
		if (sourceRoot.isDirectory()) {
			filter = this.new Filter(null, ".java");
			this.sourceFiles = sourceRoot.listFiles(filter);
		} else {
			this.sourceFiles = new File[] {sourceRoot};
		}
		
		if (resourceRoot.isDirectory()) {
			this.resourceDir = resourceRoot;
		} else {
			// A non-directory is treated as a base name: errors selects errors_en.properties and
			// errors_de.properties in its directory; getAbsoluteFile is needed because a bare
			// relative name has no parent.
			this.resourceDir = resourceRoot.getAbsoluteFile().getParentFile();
			base = resourceRoot.getName();
		}
		filter = this.new Filter(base, SUFFIX);
		this.resourceFiles = this.resourceDir.listFiles(filter);
	}
	
	protected void checkFiles() {
		// A file that fails to load leaves a null slot, which checkKeyList skips.
		ResourceBundle[] resources = new ResourceBundle[this.resourceFiles.length];
		for (int i = 0; i < this.resourceFiles.length; ++i) {
			try {
				FileInputStream fis = new FileInputStream(this.resourceFiles[i]);
				try {
					resources[i] = new PropertyResourceBundle(fis);
				} finally {
					fis.close();
				}
			} catch (IOException e) {
				System.err.println(e);
			}
		}
		List keys = null;
		List unmatchedKeys = null;
		for (int i = 0; i < this.sourceFiles.length; ++i) {
			keys = this.extractKeys(this.sourceFiles[i]);
			unmatchedKeys = this.checkKeyList(keys, resources);
			if (unmatchedKeys.size() != 0) {
				System.out.println(MessageFormat.format("Keys not found in {0}:", 
														new Object[] { this.sourceFiles[i] }));
				for (ListIterator iter = unmatchedKeys.listIterator(); iter.hasNext(); ) {
					System.out.println(MessageFormat.format("   {0}",
															new Object[] {iter.next()}));
				}
			}
		}
	}

	/**
	 * A key counts as matched if any non-null bundle resolves it; getObject signals absence by
	 * throwing MissingResourceException.
	 */
	protected List checkKeyList(final List keys, final ResourceBundle[] resourceBundles) {
		List unmatchedKeys = new ArrayList();
		for (ListIterator iter = keys.listIterator(); iter.hasNext(); ) {
			String key = (String) iter.next();
			boolean foundKey = false;
			for (int i = 0; i < resourceBundles.length; ++i) {
				if (resourceBundles[i] == null) {
					continue;
				}
				try {
					resourceBundles[i].getObject(key);
					foundKey = true;
				} catch (MissingResourceException e) {
				}
			}
			if (!foundKey) {
				unmatchedKeys.add(key);
			}
		}
		return unmatchedKeys;
	}

	protected List extractKeys(final File file) {
		List keys = new ArrayList();
		try {
			// The lazy group stops at the first closing parenthesis after the call.
			RE pattern = new RE("get(String|Object)\\((.+?)\\)");
			FileInputStream fis = new FileInputStream(file);
			REMatch[] match = pattern.getAllMatches(fis);
			for (int i = 0; i < match.length; ++i) {
				String key = match[i].toString(2);
				// Only literal keys are kept: getString("menu.open") yields menu.open by stripping
				// the first and last characters, while getString(KEY) is skipped.
				if (key.startsWith("\"")) {
					key = key.substring(1, key.length()-1);
					keys.add(key);
				}
			}
			fis.close();
		} catch (Exception e) {
			System.err.println(e);
		} 
		return keys;
	}

	public static void main(final String[] args) {
		File sourceRoot = null;
		File resourceRoot = null;
		PropertyFileTester pfc = null;
		// Needs exactly two arguments; otherwise only the usage text is printed.
		if (args.length != 2) {
			PropertyFileTester.showUsage();
			return;
		}
		sourceRoot = new File(args[0]);
		resourceRoot = new File(args[1]);
		pfc = new PropertyFileTester(sourceRoot, resourceRoot);
		try {
			pfc.checkFiles();
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	protected static void showUsage() {
		System.out.println("Usage:");
		System.out.println("java de.norvavio.util.PropertyFileChecker <source.java> <propertiesfile-basename>");
		System.out.println();
		System.out.println("\"PropertyFileChecker dir1 dir2\" checks all .java files in dir1");
		System.out.println("   against all .properties files in dir2.");
		System.out.println();
		System.out.println("\"PropertyFileChecker test.java errors\" checks the file test.java");
		System.out.println("   against errors*.properties.");
		System.out.println("   (e.g. errors_en.properties and errors_de.properties)");
	}

	protected class Filter implements FileFilter {
		
		private String basename;	
		private String suffix;

		protected Filter(final String basename, final String suffix) {
			this.basename = basename;
			this.suffix = suffix;
		}

		/**
		 * A null basename or suffix places no constraint; with basename errors and suffix
		 * .properties, errors_de.properties passes and messages.properties does not.
		 */
		public boolean accept(File file) {
			String name = file.getName();
			if (this.basename != null) {
				if (!name.startsWith(this.basename)) {
					return false;
				}
			}
			if (this.suffix != null) {
				if (!name.endsWith(this.suffix)) {
					return false;
				}
			}			
			return true;
		}
	}	
		
}
