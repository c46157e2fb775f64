/*
 * Receives detector callbacks; onStep is called once per accepted step.
 */
package detectors;

public interface StepListener {

	public void onStep();
	public void passValue();
	
}
