package io.ellefen.model.hps;

/**
 * An entry of the geo index: the user id and the distance from the searched point in metres.
 */
public class HPSUserIdx {

    private String u;
    private int distance;

    public HPSUserIdx(String u, int distance) {
        this.u = u;
        this.distance = distance;
    }

    public String getU() {
        return u;
    }

    public int getDistance() {
        return distance;
    }
}
