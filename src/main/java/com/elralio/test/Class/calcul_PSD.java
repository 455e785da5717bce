package com.elralio.test.Class;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Classe de calcul de densité spectrale de puissance
 */
public class calcul_PSD {
    /**
     * Object de calcul de fft commun à toutes les pahses de calculs
     */
    public static final FastFourierTransformer fft = new FastFourierTransformer(DftNormalization.STANDARD);

    /**
     * Fonction de calcul de la PSD
     * @param tab_valeurs Tableau des valeurs de signal à l'entrée
     * @return PSD non normalisé
     */
    public static double [] calc_PSD_non_normalise(double [] tab_valeurs) {
        Complex[] fft_libre = fft.transform(tab_valeurs, TransformType.FORWARD);
        double [] PSD = new double[fft_libre.length/2];
        for(int i = 0; i< PSD.length; i++) {
            //Le signal est réel donc le spectre est symétrique, et on garde seulement la partie indépendante
            PSD[i] = fft_libre[i].abs() * fft_libre[i].abs();
        }

        return PSD;
    }

    /**
     * Fonction on vérifie si un entier est puissance de deux
     * @param entier entier positif
     * @return vrai si l'entier est une puissance de deux
     */
    public static boolean is_power_of_two(int entier) {
        if(entier==1) return true;
        if(entier%2 == 0 & is_power_of_two(entier/2)) return true;
            else return false;
}

    /**
     * La fonction FastFourierTransform de Apache.Math ne peut prendre que une liste de taille puissance de 2, on va donc ajouter des zéros.
     * @param tab_valeurs Données d'origines
     * @return Tableau avec taille puisance de 2
     */
    public static double [] ajuster_taille(double [] tab_valeurs) {

        int taille = tab_valeurs.length;
        int taille2 = taille;
        while(!is_power_of_two(taille2)){
            taille2++;
        }
        double [] tab_valeurs2 = new double[taille2];
        for(int i = 0; i<taille; i++){
            tab_valeurs2[i] = tab_valeurs[i];
        }
        for(int i = taille; i<taille2; i++){
            tab_valeurs2[i] = 0.0;
        }
        return tab_valeurs2;
    }

    /**
     * Fonction de calcul de la puissance totale et sur une fenêtre
     * @param tab_valeurs Tableau des valeurs du signal à calculer
     * @param freq_echantillonnage Valeur de la frequence d'échantillonnage (f_ech/2=f_max)
     * @param fenetre_frequentielle Intervalle de fréquences pour calculer la puissance sur une fenêtre
     * @return un tuple de la puissance sur une fenêtre et la puissance totale
     */
    public static double [ ] calcul_puissance_1(double [] tab_valeurs, double freq_echantillonnage, double [] fenetre_frequentielle){
        double [] psd = calc_PSD_non_normalise(ajuster_taille(tab_valeurs));
        int taille = psd.length;
        double [] freq = new double[taille];
        for(int i = 0; i<taille; i++){
            freq[i] = (i*freq_echantillonnage)/(taille*2);
        }
        double pas_freq = freq_echantillonnage/(taille*2);
        double puissance_fenetre = 0.0;
        double puissance_totale = 0.0;
        for(int i = 0; i<taille-1; i++){
            puissance_totale += ((psd[i+1]+psd[i])*pas_freq)/2.0;
            if(freq[i] >= fenetre_frequentielle[0] & freq[i+1] <= fenetre_frequentielle[1]){
                puissance_fenetre += ((psd[i+1]+psd[i])*pas_freq)/2.0;
            }
        }
        return new double[] {puissance_fenetre,puissance_totale};
    }


    /**
     * Fonction de calcul de la puissance autour du pic (+/- 1 Hz) et de la puissance sur la fenêtre
     * @param tab_valeurs Tableau des valeurs du signal à calculer
     * @param freq_echantillonnage Valeur de la frequence d'échantillonnage (f_ech/2=f_max)
     * @param fenetre_frequentielle Intervalle de fréquences où chercher le pic
     * @return un tuple de la puissance autour du pic et la puissance sur la fenêtre
     */
    public static double [ ] calcul_puissance_2(double [] tab_valeurs, double freq_echantillonnage, double [] fenetre_frequentielle){
        double [] psd = calc_PSD_non_normalise(ajuster_taille(tab_valeurs));
        int taille = psd.length;
        double [] freq = new double[taille];
        for(int i = 0; i<taille; i++){
            freq[i] = (i*freq_echantillonnage)/(taille*2);
        }
        for(int i = 0; i<taille; i++){
            System.out.print(freq[i]+",");
        }
        System.out.println("");
        for(int i = 0; i<taille; i++){
            System.out.print(psd[i]+",");
        }
        System.out.println("");
        double pas_freq = freq_echantillonnage/(taille*2);
        double puissance_fenetre = 0.0;
        double puissance_totale = 0.0;
        double freq_max=0;
        double puissance_max=0;
        for(int i = 0; i<taille; i++){
            if(freq[i] >= fenetre_frequentielle[0] & freq[i] <= fenetre_frequentielle[1] && psd[i] > puissance_max){
                puissance_max = psd[i];
                freq_max = freq[i];
            }
        }
        for(int k = 0; k<taille-1; k++){
            if(freq[k] >= fenetre_frequentielle[0] & freq[k+1] <= fenetre_frequentielle[1]){
                puissance_totale += ((psd[k+1]+psd[k])*pas_freq)/2.0;
                if( freq[k] >= freq_max-1 & freq[k+1] <= freq_max+1){
                    puissance_fenetre += ((psd[k+1]+psd[k])*pas_freq)/2.0;
                }
            }
        }

        return new double[] {puissance_fenetre,puissance_totale};
    }
    /**
     * Fonction de calcul du Q1
     * @param tabX Echantillons de l'accéléromètre sur l'axe X
     * @param tabY Echantillons de l'accéléromètre sur l'axe Y
     * @param tabZ Echantillons de l'accéléromètre sur l'axe Z
     * @param freq_echantillonnage Valeur de la frequence d'échantillonnage (f_ech/2=f_max)
     * @param fenetre_frequentielle Intervalle de fréquences pour calculer la puissance sur une fenêtre
     * @return rapport de la puissance sur la fenêtre à la puissance totale
     */
    public static double calcul_Q1(double [] tabX, double [] tabY, double [] tabZ, double freq_echantillonnage, double [] fenetre_frequentielle ){
        double [] t1 = calcul_puissance_1(tabX,freq_echantillonnage,fenetre_frequentielle);
        double [] t2 = calcul_puissance_1(tabY,freq_echantillonnage,fenetre_frequentielle);
        double [] t3 = calcul_puissance_1(tabZ,freq_echantillonnage,fenetre_frequentielle);
        return (t1[0]+t2[0]+t3[0])/(t1[1]+t2[1]+t3[1]);
    }


    /**
     * Fonction de calcul du Q2 : rapport de la puissance autour du pic à la puissance sur la fenêtre
     */
    public static double calcul_Q2(double [] tabX, double [] tabY, double [] tabZ, double freq_echantillonnage, double [] fenetre_frequentielle ){
        double [] t1 = calcul_puissance_2(tabX,freq_echantillonnage, fenetre_frequentielle);
        double [] t2 = calcul_puissance_2(tabY,freq_echantillonnage, fenetre_frequentielle);
        double [] t3 = calcul_puissance_2(tabZ,freq_echantillonnage, fenetre_frequentielle);
        return (t1[0]+t2[0]+t3[0])/(t1[1]+t2[1]+t3[1]);
    }

    /**
     * Fonction de calcul de de Q1 et Q2
     * @param tabX Echantillons de l'accéléromètre sur l'axe X
     * @param tabY Echantillons de l'accéléromètre sur l'axe Y
     * @param tabZ Echantillons de l'accéléromètre sur l'axe Z
     * @param freq_echantillonnage Valeur de la frequence d'échantillonnage (f_ech/2=f_max)
     * @param fenetre_frequentielle Intervalle de fréquences pour calculer la puissance sur une fenêtre
     * @return Tuple sur (Q1,Q2)
     */
    public static double [] calcul_Qs(double [] tabX, double [] tabY, double [] tabZ, double freq_echantillonnage, double [] fenetre_frequentielle ){
        return new double [] {calcul_Q1(tabX,tabY,tabZ,freq_echantillonnage,fenetre_frequentielle),calcul_Q2(tabX,tabY,tabZ,freq_echantillonnage,fenetre_frequentielle)};
    }

}
