/*
 * Callback pair: dataLoaded delivers the loaded text, and failed reports an unsuccessful load.
 */
package com.minevel.Utilities;

public interface DataSourceDelegate {

	public void dataLoaded(String data);
	public void failed();
}
