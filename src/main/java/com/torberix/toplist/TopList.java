/*
 * Groups one site's TopInfo entries with the TopDefine rules that read them; each lookup scans its
 * list in order and returns the first match, or null.
 */
package com.torberix.toplist;

import java.util.ArrayList;

/**
 * A site's top lists (TopInfo) and the rules that read them (TopDefine).
 */
public class TopList {
	public boolean isinuse;
	public boolean ishide = false;
	private String name;
	private String siteindex;
	private ArrayList<TopInfo> infos = new ArrayList<TopInfo>();
	private ArrayList<TopDefine> defines = new ArrayList<TopDefine>();

	public TopList(String name, String siteindex) {
		this.name = name;
		this.siteindex = siteindex;
	}

	public String getName() {
		return name;
	}

	public String getSiteindex() {
		return siteindex;
	}

	/**
	 * Returns the live list, so adding to it changes this site's entries.
	 */
	public ArrayList<TopInfo> getInfos() {
		return infos;
	}

	public void add(TopInfo info) {
		infos.add(info);
	}

	public void addDef(TopDefine def) {
		defines.add(def);
	}

	/**
	 * The top list with the given name, or null.
	 */
	public TopInfo getTopInfoByeIndex(String name) {
		// name must not be null, because equals is called on it.
		for (TopInfo info : infos)
			if (name.equals(info.getName()))
				return info;
		return null;
	}

	public TopDefine getDefineByIndex(String ruleindex) {
		for (TopDefine def : defines)
			if (ruleindex != null && ruleindex.equals(def.ruleindex))
				return def;
		return null;
	}
}
