package zalmevel;

import zalmevel.core.preferences.UserPreferences;
import zalmevel.tools.Toolkit;
import zalmevel.xml.XMLUtilities;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.FontUIResource;

public final class ZalmeVel 
{
	private static boolean devMode = false;
	private static final Logger logger = Logger.getLogger(ZalmeVel.class.getName()); 
	private static boolean testMode = false;
	public static final String VERSION_NUMBER = "Version 5.0.1";

	public static boolean isDevelopmentMode() {return devMode;}

	public static boolean isTestMode() { return testMode; }
	
    /**
     * Global Swing settings: use the given font for all font resources.
     */
    public static void setUIFont(FontUIResource f) {
        Enumeration keys = UIManager.getDefaults().keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof javax.swing.plaf.FontUIResource) {
                UIManager.put(key, f);
            }
        }
    }

	public static void main(final String[] args)
	{
		FontUIResource fuir = new FontUIResource("Arial",  Font.PLAIN, UserPreferences.instance().getFontSize());
		ZalmeVel.setUIFont(fuir);

		try {
			// parse the command line, start logging and set the look and feel
			ZalmeVel.prepare(args);

			// load default settings
			UserPreferences.instance();

			// create UI
			UI.instance();

			// For DEV version parse the commandline for startup commands; their views are built
			// on the event thread.
			if (ZalmeVel.isDevelopmentMode()) {
				Toolkit.runInEventQueueWait(new Runnable() {
					public void run() {
						UI.instance().parseCommandLine(args);
					}
				});
			}
			
			Toolkit.check();
			
			logger.log(Level.INFO, "Locale=" + Locale.getDefault().toString());
		} catch (java.lang.Exception e) {
			e.printStackTrace();
			logger.fine(e.getLocalizedMessage());
		}
	}

	private static void parseCmdLinePrimary(String[] args) {
		String arg = null;
		for (int i=0; i<args.length; i++) {
	        arg = args[i].trim();
			if (arg.equals("-d")) { // development mode
				ZalmeVel.setDevelopmentMode(true);
			} else if (arg.startsWith("-l")) {
				if (arg.endsWith("de")) {
					Locale.setDefault(Locale.GERMAN);
				} else {
					Locale.setDefault(Locale.ENGLISH);
				}
			}
		}
	}	
	
	private static void prepare(String[] args)
        throws ClassNotFoundException 
        , InstantiationException 
        , IllegalAccessException 
        , UnsupportedLookAndFeelException 
        , SecurityException
        , IOException
    {
		parseCmdLinePrimary(args);
		
		startLogging();
		
        setLookAndFeel();

		UIManager.getLookAndFeelDefaults().put("InternalFrame.background", Color.RED);
		 
        Timer t = new Timer();
        TimerTask tt = new TimerTask() {
            public void run() {
                // runs in the timer thread; the JFileChooser is created on the event queue
                Toolkit.runInEventQueueLater(new Runnable() {
                    public void run() {
                        // create a JFileChooser early to initialize its static data
                        JFileChooser c = new JFileChooser();
                    }
                });
                XMLUtilities.instance(); // instantiate XMLUtilities singleton to initialize singleton data
            }
        };
        t.schedule(tt, 10*100l);    // time delay = 1 second
	}


	public static void setDevelopmentMode(boolean devMode)
	{
		ZalmeVel.devMode = devMode;
	}
	
	/**
	 * 
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws UnsupportedLookAndFeelException
	 */
	public static void setLookAndFeel() 
        throws ClassNotFoundException
        , InstantiationException
        , IllegalAccessException
        , UnsupportedLookAndFeelException 
	{
	    String sysLnF = UIManager.getSystemLookAndFeelClassName();
        
        // The following line will make mnemonics (underlined letters) visible whatever the
        // selected LookAndFeel is ...
        UIManager.put("Button.showMnemonics", Boolean.TRUE);
        // On Windows systems use the Windows look and feel
	    if (sysLnF.indexOf("Windows") != -1) {
	        UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
	    } else {
	        UIManager.setLookAndFeel(sysLnF);
	    }
	}
	
	public static void setTest(boolean inTestMode) {
		testMode = inTestMode;
	}

	/**
	 * The user can enable development mode by adding <em>-d</em> to the invocation of ZalmeVel.
	 */
	private ZalmeVel() { }

	private static void startLogging() 
        throws SecurityException
        , IOException 
    {
        // log to the console in development mode, to the log file otherwise
        ConsoleHandler c = new ConsoleHandler();
        c.setFormatter(new SimpleFormatter());
        c.setLevel(Level.ALL);

        FileHandler f = new FileHandler(
            UserPreferences.instance().getZalmeVelUserDir() 
                + Toolkit.fileSep() 
                + "zalmevel.log"
            , true);
        f.setFormatter(new SimpleFormatter());
        logger.addHandler(ZalmeVel.isDevelopmentMode() ? c : f);
        if (ZalmeVel.isDevelopmentMode()) {
            f.close();
        }
        logger.setLevel(ZalmeVel.isDevelopmentMode() ? Level.ALL : Level.INFO);
		
        // List all known system properties
		Enumeration spKeys = java.lang.System.getProperties().keys();
		logger.fine("**************************************************************");
		logger.fine("********** ZalmeVel  " 
						+ VERSION_NUMBER);
		logger.fine("********** System properties");
		logger.info("AppDir: "+UserPreferences.instance().getAppDir());

		logger.fine("**************************************************************");
		while (spKeys.hasMoreElements()) {
			Object key = spKeys.nextElement();
			logger.fine(key.toString() 
                        + "=" 
                        + java.lang.System.getProperties().getProperty(key.toString()));
		}
		logger.fine("**************************************************************");
		logger.fine("********** ZalmeVel  " 
						+ VERSION_NUMBER);
		logger.fine("********** Timestamp: " 
						+ System.currentTimeMillis());
		logger.fine("**************************************************************");
	}
}
