/*
 * Static entry points that forward diagnosis calls to the single DiagnosisManager instance, so
 * callers never see its exceptions: each call is wrapped in a try/catch that logs the failure
 * under the "Mediation-Diagnosis" tag and returns normally. initDiagnosis must come first, since
 * the manager drops every write until it is enabled there. The two group-keyed methods route a
 * config source name to either the appId list or the ad config list; any other group name is
 * ignored.
 */
package diagnosis;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.common.util.MLog;

public abstract class DiagnosisFacade {

    /**
     * debugOn becomes the manager's enabled flag, which gates all later writes; it is separate
     * from the persisted debug switch that isDebugEnabled reads.
     */
    public static void initDiagnosis(Context context, boolean debugOn) {
        try {
            DiagnosisManager.getInstance().startDiagnosis(context, debugOn);
        } catch (Exception e) {
            MLog.e("Mediation-Diagnosis", "Diagnosis init exception ", e);
        }
    }

    public static void writeInitDiagnosisMessage(InitMessage initMessage) {
        try {
            DiagnosisManager.getInstance().writeInitMessage(initMessage);
        } catch (Exception e) {
            MLog.e("Mediation-Diagnosis", "Diagnosis write init message exception ", e);
        }
    }

    /**
     * Matches group exactly; a null or unknown group clears nothing.
     */
    public static void clearConfigMessages(String group) {
        if (TextUtils.equals(group, "UpidToAppidServer")) {
            clearAppIdConfig();
        } else if (TextUtils.equals(group, "MediationConfigServer")) {
            clearAdConfig();
        }
    }

    public static void clearAdConfig() {
        try {
            DiagnosisManager.getInstance().clearAdConfigMessages();
        } catch (Exception e) {
            MLog.e("Mediation-Diagnosis", "Diagnosis clear ad config messages exception ", e);
        }
    }

    public static void clearAppIdConfig() {
        try {
            DiagnosisManager.getInstance().clearAppIdMessages();
        } catch (Exception e) {
            MLog.e("Mediation-Diagnosis", "Diagnosis clear appId config messages exception ", e);
        }
    }

    public static void clearAdLoadMessages(String adSpaceKey) {
        try {
            DiagnosisManager.getInstance().clearAdLoad(adSpaceKey);
        } catch (Exception e) {
            MLog.e("Mediation-Diagnosis", "Diagnosis clear ad load message exception ", e);
        }
    }

    /**
     * Uses the same routing as clearConfigMessages, so writes and clears for one group land in the
     * same list.
     */
    public static void writeConfigMessage(String group, StepMessage message) {
        if (TextUtils.equals(group, "UpidToAppidServer")) {
            writeAppIdDiagnosis(message);
        } else if (TextUtils.equals(group, "MediationConfigServer")) {
            writeAdConfigDiagnosis(message);
        }
    }

    public static void writeAdConfigDiagnosis(StepMessage message) {
        try {
            DiagnosisManager.getInstance().writeAdConfigMessage(message);
        } catch (Exception e) {
            MLog.e("Mediation-Diagnosis", "Diagnosis write ad config message exception ", e);
        }
    }

    public static void writeAppIdDiagnosis(StepMessage message) {
        try {
            DiagnosisManager.getInstance().writeAppIdMessage(message);
        } catch (Exception e) {
            MLog.e("Mediation-Diagnosis", "Diagnosis write appId config message exception ", e);
        }
    }


    public static void writeSdkInitDiagnosis(StepMessage message) {
        try {
            DiagnosisManager.getInstance().writeSdkInitMessage(message);
        } catch (Exception e) {
            MLog.e("Mediation-Diagnosis", "Diagnosis write sdk init message exception ", e);
        }
    }

    /**
     * Within one ad space, a new message replaces an earlier one with the same step for that key.
     */
    public static void recordAdLoadMessage(String adSpaceKey, StepMessage message) {
        try {
            DiagnosisManager.getInstance().recordAdLoad(adSpaceKey, message);
        } catch (Exception e) {
            MLog.e("Mediation-Diagnosis", "Diagnosis record ad load message exception ", e);
        }
    }

    public static void markAdLoadStart() {
        try {
            DiagnosisManager.getInstance().markAdLoadStarted();
        } catch (Exception e) {
            MLog.e("Mediation-Diagnosis", "Diagnosis record ad start load exception ", e);
        }
    }

    /**
     * Reads the persisted switch, not the enabled flag; any exception, such as the context not yet
     * being attached before initDiagnosis, yields false.
     */
    public static boolean isDebugEnabled() {
        try {
            return DiagnosisManager.getInstance().isDebugOn();
        } catch (Exception e) {
            return false;
        }
    }

}
