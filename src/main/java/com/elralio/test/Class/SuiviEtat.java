/*
 * Holds one bucket's concentration, a flag choosing the decay rate, and the amount absorbed there.
 * The empty constructor zeroes all three, and print writes each on its own line followed by a
 * blank line.
 */
package com.elralio.test.Class;

public class SuiviEtat {
    public double concentration;
    public boolean est_couche;
    public double absorbe;

    public SuiviEtat() {
        concentration = 0;
        est_couche = false;
        absorbe = 0;
    }

    public SuiviEtat(double concentration, boolean est_couche, double absorbe) {
        this.concentration = concentration;
        this.est_couche = est_couche;
        this.absorbe = absorbe;
    }

    public void print() {
        System.out.println(concentration);
        System.out.println(est_couche);
        System.out.println(absorbe);
        System.out.println(" ");
    }
}
