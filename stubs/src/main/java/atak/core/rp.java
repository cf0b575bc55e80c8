// Stand-in for the map host's capture progress type (atak.core.rp). The plug-in uses it only as
// the parameter type of its export task (an AsyncTask<rp, ...>, started with no parameters), so
// it has no members.
package atak.core;

public class rp {
}
