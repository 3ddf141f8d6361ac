/*
 * Sorts integer recommendation scores into bands and moves a score into a band: at most 0 is an
 * error, 1 to 50 a warning, above 50 valid, and 100 or more recommended.
 */
package com.garnelor.kross.core.util;

public class RecommendationScoreHelper {
    
    protected static final int ERROR_THRESHOLD = 0;
    
    protected static final int WARNING_THRESHOLD = 50;
    
    protected static final int RECOMMENDED_THRESHOLD = 100;
    
    /**
     * Integer arithmetic gives 100 - 250 / 10 = 75, a score inside the valid band.
     */
    public static final int DEFAULT_VALID_VALUE = RECOMMENDED_THRESHOLD - 5 * (RECOMMENDED_THRESHOLD - WARNING_THRESHOLD) / 10;
    
    public static boolean isError(int score) {
        return score <= ERROR_THRESHOLD;
    }
    
    /**
     * A score already in the error band drops by 5, e.g. 0 becomes -5; any other score is set to
     * 0.
     */
    public static int setError(int score) {
        if(isError(score)) {
            score -= 5;
        } else {
            score = ERROR_THRESHOLD;
        }
        return score;
    }
    
    public static boolean isWarning(int score) {
        return score > ERROR_THRESHOLD && score <= WARNING_THRESHOLD;
    }
    
    public static int setWarning(int score) {
        if(isWarning(score)) {
            score -= 5;
            // Lowering stays inside the warning band, e.g. 3 becomes -2 and is raised to 1.
            if(score <= ERROR_THRESHOLD) {
                score = ERROR_THRESHOLD + 1;
            }
        } else {
            score = WARNING_THRESHOLD;
        }
        return score;
    }
    
    public static boolean isValid(int score) {
        return score > WARNING_THRESHOLD;
    }
    
    public static boolean isRecommended(int score) {
        return score >= RECOMMENDED_THRESHOLD;
    }
    
    public static int setRecommended(int score) {
        if(isRecommended(score)) {
            score += 5;
        } else {
            score = RECOMMENDED_THRESHOLD;
        }
        return score;
    }
}
