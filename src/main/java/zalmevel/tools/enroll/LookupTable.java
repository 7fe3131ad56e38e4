/*
 * Maps a licence type to a fixed set of feature switches, so callers can ask by name whether a
 * feature is on. A constructor picks the type, either from a ZDat or as DEMO, and init fills a
 * fresh map from the matching preset. Infrastructure builds a DEMO table before it tries to load a
 * licence, so that table stays in use if loading fails. isEnabled then only reads the map.
 */
package zalmevel.tools.enroll;

import java.util.HashMap;

/**
 * Each instance is filled once in its constructor and never changed afterwards.
 */
class LookupTable {
	/**
	 * Decides which preset init loads; STUDENT shares the BASIC_365 preset.
	 */
	private ZDat.ZDatType type;
	/**
	 * Feature name to switch; all five presets set the same six keys.
	 */
	private HashMap<String, Boolean> map;

	/**
	 * create a new look up table providing access to most features by key
	 * 
	 * @param zdat
	 */
	public LookupTable(ZDat zdat) {
		// The type comes from the licence file, so the features follow the licence tier.
		this.type = zdat.getType();
		init();
	}

	public LookupTable() {
		// Fallback table used before a licence is loaded, with "demo" on and every other feature
		// off.
		this.type = ZDat.ZDatType.DEMO;
		init();
	}

	private void init() {
		// A new map is made each time, so no entries from an earlier call remain.
		map = new HashMap<String, Boolean>();

		switch (type) {
			case BASIC_365:
				initBasic365();
				break;

			case PRO_365:
				initPro365();
				break;

			case BASIC_UNL:
				initBasicUnlimited();
				break;

			case PRO_UNL:
				initProUnlimited();
				break;

			case STUDENT:
				initBasic365();
				break;

			// Every type not listed above gets the restricted demo feature set.
			default:
				initDemoMap();
				break;
		}
	}

	/**
	 * The only preset that sets "demo" to true.
	 */
	private void initDemoMap() {
		map.put("demo", Boolean.TRUE); //$NON-NLS-1$
		map.put("save-grids", Boolean.FALSE); //$NON-NLS-1$
		map.put("profileeditor-advanced", Boolean.FALSE); //$NON-NLS-1$
		map.put("pictures", Boolean.FALSE); //$NON-NLS-1$
		map.put("drawing-tools", Boolean.FALSE); //$NON-NLS-1$
		map.put("report", Boolean.FALSE); //$NON-NLS-1$
	}

	/**
	 * Same switches as PRO_365: everything except "demo" is on.
	 */
	private void initProUnlimited() {
		map.put("demo", Boolean.FALSE); //$NON-NLS-1$
		map.put("save-grids", Boolean.TRUE); //$NON-NLS-1$
		map.put("profileeditor-advanced", Boolean.TRUE); //$NON-NLS-1$
		map.put("pictures", Boolean.TRUE); //$NON-NLS-1$
		map.put("drawing-tools", Boolean.TRUE); //$NON-NLS-1$
		map.put("report", Boolean.TRUE); //$NON-NLS-1$
	}

	/**
	 * Same switches as BASIC_365: only "save-grids" is on.
	 */
	private void initBasicUnlimited() {
		map.put("demo", Boolean.FALSE); //$NON-NLS-1$
		map.put("save-grids", Boolean.TRUE); //$NON-NLS-1$
		map.put("profileeditor-advanced", Boolean.FALSE); //$NON-NLS-1$
		map.put("pictures", Boolean.FALSE); //$NON-NLS-1$
		map.put("drawing-tools", Boolean.FALSE); //$NON-NLS-1$
		map.put("report", Boolean.FALSE); //$NON-NLS-1$
	}

	private void initPro365() {
		map.put("demo", Boolean.FALSE); //$NON-NLS-1$
		map.put("save-grids", Boolean.TRUE); //$NON-NLS-1$
		map.put("profileeditor-advanced", Boolean.TRUE); //$NON-NLS-1$
		map.put("pictures", Boolean.TRUE); //$NON-NLS-1$
		map.put("drawing-tools", Boolean.TRUE); //$NON-NLS-1$
		map.put("report", Boolean.TRUE); //$NON-NLS-1$
	}

	private void initBasic365() {
		map.put("demo", Boolean.FALSE); //$NON-NLS-1$
		map.put("save-grids", Boolean.TRUE); //$NON-NLS-1$
		map.put("profileeditor-advanced", Boolean.FALSE); //$NON-NLS-1$
		map.put("pictures", Boolean.FALSE); //$NON-NLS-1$
		map.put("drawing-tools", Boolean.FALSE); //$NON-NLS-1$
		map.put("report", Boolean.FALSE); //$NON-NLS-1$
	}

	/**
	 * A name missing from the map counts as disabled, so a typo such as "reports" returns false.
	 */
	public boolean isEnabled(String function) {
		Boolean b = map.get(function);

		if (b != null) return b.booleanValue();

		return false;
	}
}
