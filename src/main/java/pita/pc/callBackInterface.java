/*
 * Declares one callback method, setPlayEnable, with no arguments and no result.
 */
package pita.pc;

public interface callBackInterface {
	public void setPlayEnable();
}
