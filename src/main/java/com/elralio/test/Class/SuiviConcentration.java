/*
 * Tracks a concentration over the last 48 hours in 5-minute buckets, keyed by epoch milliseconds
 * rounded down to a multiple of 300000. Every public method except getCurrentEtat and
 * nb_etapes_absorbtion first calls mise_a_jour to bring the buckets up to the current time. prise
 * spreads a dose over six buckets, and coucher_ou_lever flips the flag that selects the decay
 * rate.
 */
package com.elralio.test.Class;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

public class SuiviConcentration {

    /**
     * Multiplied by 1000 below to put it in milliseconds in the decay exponent used when the flag
     * is false.
     */
    public final int demi_vie = 8400; // (en secondes)
    public final int temps_absorption = 30*60*1000; // (en millisecondes)
    public final int temps_entre_deux_mesures = 5*60*1000; // (en millisecondes)
    public HashMap<Long, SuiviEtat> etats;
    /**
     * 576 buckets of 5 minutes make 48 hours, and the constructor creates exactly this many.
     */
    public final int taille_max = 48*12; // (en intervalles de [temps_entre_deux_mesures])
    public HashSet<Long> prises;
    public double efficacite_metabolisation;

    public SuiviConcentration() {
        long now = System.currentTimeMillis();
        now = now/temps_entre_deux_mesures;
        now *= temps_entre_deux_mesures;

        etats = new HashMap<Long, SuiviEtat>();
        prises = new HashSet<Long>();

        for (long t=now-(taille_max-1)*temps_entre_deux_mesures; t<=now; t+=temps_entre_deux_mesures) {
            etats.put(t, new SuiviEtat());
        }

        efficacite_metabolisation = 1;
    }

    public void mise_a_jour() {
        long now = System.currentTimeMillis();
        now = now/temps_entre_deux_mesures;
        now *= temps_entre_deux_mesures;

        // The flag of the newest bucket is read once and copied into every bucket this call
        // creates.
        long last = Collections.max(etats.keySet());
        boolean est_couche = etats.get(last).est_couche;

        for (long t=last; t<now; t+=temps_entre_deux_mesures) {
            double concentration;

            if (est_couche) {
                // Bucket t+interval-absorption lies 30 minutes before the new bucket, so an amount
                // absorbed in bucket s first counts in bucket s+30min. When the flag is set, the
                // factor is exp(-300000/(10920000*eff)). Otherwise it is exp(-300000*eff/8400000).
                concentration = etats.get(t).concentration*Math.exp(-temps_entre_deux_mesures/(182*60*1000*efficacite_metabolisation)) + etats.get(t+temps_entre_deux_mesures-temps_absorption).absorbe;
            } else {
                concentration = etats.get(t).concentration*Math.exp(-temps_entre_deux_mesures*efficacite_metabolisation/(demi_vie*1000)) + etats.get(t+temps_entre_deux_mesures-temps_absorption).absorbe;
            }

            etats.put(t+temps_entre_deux_mesures, new SuiviEtat(concentration, est_couche, 0));
        }

        // Drops one oldest key for each bucket added, so the map keeps taille_max entries.
        for (long t=last; t<now; t+=temps_entre_deux_mesures) {
            etats.remove(Collections.min(etats.keySet()));
        }
    }

    public void coucher_ou_lever() {
        long now = System.currentTimeMillis();
        now = now/temps_entre_deux_mesures;
        now *= temps_entre_deux_mesures;

        long last = Collections.max(etats.keySet());
        boolean est_couche = etats.get(last).est_couche;

        mise_a_jour();

        // The flag is set on the current bucket after the update, so it takes effect for buckets
        // built by later updates.
        etats.get(now).est_couche = !est_couche;
        Log.d("est couché ?", String.valueOf(etats.get(now).est_couche));
    }

    public boolean getCurrentEtat() {
        long last = Collections.max(etats.keySet());
        return etats.get(last).est_couche;
    }

    public int nb_etapes_absorbtion() {
        // 1800000 / 300000 gives 6 buckets.
        return temps_absorption/temps_entre_deux_mesures;
    }

    public void prise(double taille_prise) {
        long now = System.currentTimeMillis();
        now = now/temps_entre_deux_mesures;
        now *= temps_entre_deux_mesures;

        mise_a_jour();

        double taille_par_etape = taille_prise/nb_etapes_absorbtion();
        // Fills the six buckets from now back to now-25min. A dose of 3.0 adds 0.5 to each, which
        // feeds the concentration of the buckets now+5min to now+30min.
        for (long t=now; t>now-temps_absorption; t-=temps_entre_deux_mesures) {
            etats.get(t).absorbe += taille_par_etape;
        }

        // prises is a set, so two doses logged in the same bucket record a single time.
        prises.add(now);
    }

    public double concentration() {
        long now = System.currentTimeMillis();
        now = now/temps_entre_deux_mesures;
        now *= temps_entre_deux_mesures;

        mise_a_jour();

        return etats.get(now).concentration;
    }
}
