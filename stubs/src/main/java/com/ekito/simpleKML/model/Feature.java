// Stand-in for the simpleKML library's KML model (com.ekito.simpleKML, served by no registry):
// a small replacement holding only what the plug-in and the aep/aeq KML stand-ins use.
package com.ekito.simpleKML.model;

/** A named KML feature. */
public class Feature {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
