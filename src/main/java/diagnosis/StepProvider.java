/*
 * Supplies the step used to match and replace duplicate messages.
 */
package diagnosis;

import com.xiaomi.ad.common.diagnosis.DiagnosisStep;

public interface StepProvider {

    DiagnosisStep getStep();
}
