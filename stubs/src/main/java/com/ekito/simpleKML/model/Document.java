// Stand-in for the simpleKML library's KML model (com.ekito.simpleKML): a KML Document, a
// feature holding a mutable list of features.
package com.ekito.simpleKML.model;

import java.util.ArrayList;
import java.util.List;

public class Document extends Feature {
    private final List<Feature> featureList = new ArrayList<>();

    public List<Feature> getFeatureList() {
        return featureList;
    }
}
