/*
 * Carries one diagnosis step plus the data its reason text needs; the three factories fill
 * different fields, matching how the report reads them: the stack trace for level 1 steps and the
 * two args for levels 2 and 4. Fields not set by a factory stay null.
 */
package diagnosis;

import com.xiaomi.ad.common.diagnosis.DiagnosisStep;
import com.xiaomi.ad.common.util.MLog;

public class StepMessage implements StepProvider {
    private DiagnosisStep step;

    private String arg1;

    private String arg2;

    private String stackTrace;

    public static StepMessage ofStep(DiagnosisStep step) {
        StepMessage instance = new StepMessage();
        instance.step = step;
        return instance;
    }
    
    public static StepMessage ofArgs(DiagnosisStep step, String arg1, String arg2) {
        StepMessage instance = new StepMessage();
        instance.step = step;
        instance.arg1 = arg1;
        instance.arg2 = arg2;
        return instance;
    }

    public static StepMessage ofThrowable(DiagnosisStep step, Throwable throwable) {
        StepMessage instance = new StepMessage();
        instance.step = step;
        // Stores the formatted stack trace string rather than the throwable itself.
        instance.stackTrace = MLog.getStackTraceString(throwable);
        return instance;
    }

    @Override
    public DiagnosisStep getStep() {
        return step;
    }

    public String getArg1() {
        return arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public String getStackTrace() {
        return stackTrace;
    }

}
