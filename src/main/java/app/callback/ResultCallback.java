/*
 * Callback that receives an integer state and a message for a result.
 */
package app.callback;

public interface ResultCallback
{
	void onResult(int state, String message);
}
