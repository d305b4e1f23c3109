/*
 * Stand-in for the Facebook SDK (com.facebook), which cannot be had here: the answer to a request,
 * an error or a graph object.
 */
package com.facebook;

import org.json.JSONObject;

public class Response {
    private final FacebookRequestError error;
    private final GraphObject graphObject;

    public static class GraphObject {
        private final JSONObject json;

        GraphObject(JSONObject json) {
            this.json = json;
        }

        public Object getProperty(String name) {
            return json.opt(name);
        }
    }

    Response(FacebookRequestError error, JSONObject graph) {
        this.error = error;
        this.graphObject = graph == null ? null : new GraphObject(graph);
    }

    public FacebookRequestError getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }
}
