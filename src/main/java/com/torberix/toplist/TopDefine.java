package com.torberix.toplist;

/**
 * A site's rules for reading one kind of top list page; ruleindex names it for the TopInfo entries.
 */
public class TopDefine {
	public String ruleindex;
	/**
	 * rulebase selects one block per book; the other rules are then read inside that block.
	 */
	public String rulebase;
	public String rulebookname;
	public String rulebookindex;
	public boolean rulebookneedscreate = false;
	public String rulebookauthor;
	public String ruletoporder;
	public String rulebooktype;
	public String rulebookupdatetime;
	public String rulebooklastchapter;
	public String rulebookcontent;
	public String ruletophits;
	public String rulejson;
}
