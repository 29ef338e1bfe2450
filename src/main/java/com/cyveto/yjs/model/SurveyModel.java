/*
 * Loads the open surveys into surveyList and sends the user's answers. fetchSurvey passes on the
 * caller's loading flag. submitSurvey turns the map of survey ids to option ids into one vote
 * object and posts it.
 */
package com.cyveto.yjs.model;

import android.content.Context;

import com.cyveto.yjs.protocol.SURVEY;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The open surveys and the user's votes. Listeners hear of every list reply (the screen then shows
 * the list or its empty page) but only of a successful submit.
 */
public class SurveyModel extends ApiModel {

    public ArrayList<SURVEY> surveyList = new ArrayList<SURVEY>();

    public SurveyModel(Context context) {
        super(context);
    }

    public void fetchSurvey(boolean loading) {
        post(ProtocolConst.SURVEY_LIST, json(), loading, true, fill(surveyList, false, SURVEY::fromJson));
    }

    /** Sends vote {vote_id: [option_id, ...]} for the chosen options of each survey. */
    public void submitSurvey(Map<Integer, ArrayList<String>> voteIdToOptionIds) {
        JSONObject vote = new JSONObject();
        try {
            for (Map.Entry<Integer, ArrayList<String>> e : voteIdToOptionIds.entrySet()) {
                // Integer keys become JSON names, so {3: ["7", "9"]} is sent as {"3": ["7", "9"]}.
                // If a put throws, the vote is sent with the entries added so far; an empty map
                // sends {}.
                vote.put(String.valueOf(e.getKey()), new JSONArray(e.getValue()));
            }
        } catch (JSONException e) {
        }
        post(ProtocolConst.SURVEY_SUBMIT, json("vote", vote), true, false, null);
    }
}
