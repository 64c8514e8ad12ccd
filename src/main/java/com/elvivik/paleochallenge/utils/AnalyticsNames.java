/*
 * Holds the event names, event keys and event values used for analytics as shared string fields,
 * grouped by the existing section comments. Callers read these fields rather than writing the text
 * inline, so each label is spelled in one place. The fields are static but not final, so an
 * assignment anywhere changes the text every later reader sends. Several differently named fields
 * hold the same string, and a receiver sees only the text, so it cannot tell which field produced
 * a value.
 */
package com.elvivik.paleochallenge.utils;

public class AnalyticsNames {

    // Events
    public static String appOpen                    = "App Open";
    /**
     * Event names are the strings sent as the event itself; the keys and values further down are
     * meant to be attached to these events as properties.
     */
    public static String challengeCreated           = "Challenge Created";
    public static String infoButtons                = "Info Buttons";
    public static String joinChallenge              = "Join Challenge";
    public static String myStats                    = "My Stats";
    public static String leaderboard                = "Leaderboard";
    public static String winnersBoard               = "Winners Board";
    public static String foodGuide                  = "Food Guide";
    public static String mealPlans                  = "Meal Plans";
    public static String freeTrialMealPlan          = "Free Trial Meal Plan";
    public static String shareEvent                 = "Share";
    public static String removeFromChallenge        = "Remove From Challenge";
    
    // Event Keys
    public static String totalNumber                = "Total Number";
    public static String firstTime                  = "First Time";
    public static String adminParticipating         = "Admin Participating";
    /**
     * Same text as shareEvent, so an event named "Share" and a property key named "Share" look
     * identical in the data.
     */
    public static String shareAction                = "Share";
    public static String buttonName                 = "Button Name";
    public static String rankInChallenge            = "Rank in Challenge";
    public static String amountOfPoints             = "Amount of Points";
    public static String statType                   = "Stat Type";
    public static String typeKey                    = "Type";
    public static String challengeTypeKey           = "Challenge Type";
    public static String ageKey                     = "Age";
    public static String genderKey                  = "Gender";
    /**
     * Same string as challengeTypeKey, so the two fields can be used interchangeably.
     */
    public static String challengeTypeLabel         = "Challenge Type";
    public static String messageBoard               = "Message Board";
    public static String notes                      = "Notes";
    public static String mealPlanType               = "Meal Plan Type";
    public static String faq                    	= "FAQ";
    public static String video                    	= "Video";
    
    
    // Event Values
    public static String yes                        = "Yes";
    public static String no                         = "No";
    public static String intro                      = "Intro";
    public static String pure                       = "Pure";
    public static String primal                     = "Primal";
    public static String green                      = "Green";
    public static String yellow                     = "Yellow";
    public static String red                        = "Red";
    public static String sevenDayMealPlan           = "7 Day Meal Plan";
    public static String thirtyDayMealPlan          = "30 Day Meal Plan";
    public static String male                       = "Male";
    public static String female                     = "Female";
    /**
     * Same string as typeKey in the keys section.
     */
    public static String typeLabel                  = "Type";
    public static String facebook                  	= "Facebook";
    /**
     * Same string as facebook just above.
     */
    public static String facebookSource             = "Facebook";
    public static String twitter                    = "Twitter";
}
