/*
 * Downloads one site rule as JSON in the background and stores it in the app's rule folder. The
 * task reads searchrule.siteindex and version, requires the version to parse as an integer, and
 * writes the text to rule/<siteindex>.rule. Any exception, or a path that lands outside the
 * folder, yields false. Progress is shown before the work and hidden afterwards; on success,
 * SiteRuleManager.resetLastModified runs and the site list is reloaded first.
 */
package com.torberix.rule;

import android.os.AsyncTask;

import com.torberix.download.BookFileUtil;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;

import java.io.File;

class RuleDownloadTask extends AsyncTask<String, Integer, Boolean> {
	final ConfigRuleActivity activity;
	RuleDownloadTask(ConfigRuleActivity activity) {
		this.activity = activity;
	}
	protected Boolean doInBackground(String... jsonUrls) {
		try {
			String jsonStr = BookFileUtil.downloadText(jsonUrls[0]);
			JsonObject jsonObjs = new JsonObject(jsonStr);
			JsonObject siteObj = jsonObjs.getJsonObject("searchrule");
			String siteName = siteObj.getString("siteindex");
			String version = jsonObjs.getString("version");
			// 版本号必须是数字，否则视为下载失败
			Integer.parseInt(version);
			String rulePath = AppSettings.appPath + "/rule/" + siteName + ".rule";
			if (!isInRuleFolder(rulePath)) {
				return false;
			}
			BookFileUtil.writeStringToFile(jsonStr, rulePath);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Compares canonical paths, so an index such as ../x that resolves outside rule/ is refused;
	 * the separator suffix also rejects a sibling folder such as rule2.
	 */
	private static boolean isInRuleFolder(String rulePath) throws java.io.IOException {
		String ruleDir = new File(AppSettings.appPath + "/rule/").getCanonicalPath();
		String target = new File(rulePath).getCanonicalPath();
		return target.startsWith(ruleDir + File.separator);
	}
	protected void onPreExecute() {
		activity.showProgress();
	}
	protected void onPostExecute(Boolean result) {
		onRuleFetched(result);
	}
	protected void onRuleFetched(Boolean returnvalue) {
		try {
			if (returnvalue) {
				SiteRuleManager.resetLastModified();
				activity.fetchSiteList();
			}
			activity.hideProgress();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	protected void onCancelled() {
		try {
			activity.hideProgress();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
