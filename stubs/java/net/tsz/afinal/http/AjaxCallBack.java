/*
 * Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (afinal is served by no registry).
 * Callers override both methods and call super; FinalHttp calls them on the main thread.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
