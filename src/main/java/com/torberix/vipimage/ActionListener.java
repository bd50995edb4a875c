/*
 * Callback with no arguments; ItemToggleListener fires it after toggling a rule.
 */
package com.torberix.vipimage;

public interface ActionListener
{
	void onAction();
}
