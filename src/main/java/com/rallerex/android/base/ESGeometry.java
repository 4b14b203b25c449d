/*
 * Turns two geodetic positions and headings into a local pose for moving from a source panorama to
 * a destination. The distance in feet and the forward bearing in degrees come from the same
 * iterative ellipsoid solution. esCalculateTransition divides the distance by the source rig
 * height and turns it by the bearing relative to the source heading into x and z. It adds the
 * height change as y. esCalculateTransitionWithHotspotDir takes the direction and pitch as given
 * instead. All methods are static and share no state.
 */
package com.rallerex.android.base;

import com.rallerex.android.base.datatype.ESVector3f;
import com.rallerex.android.entity.ESCoordinateSystem;

public class ESGeometry {
    /**
     * Subtracts whole turns to land in [0, 360): -90 gives floor(-0.25) = -1 and so 270.
     */
    public static float esCanonicalYaw(float yaw) {
        return yaw - (float) Math.floor(yaw / 360.0) * 360.0F;
    }

    /**
     * Mobile client yaw ends in [-180, 180) by shifting, wrapping and shifting back, so 270
     * becomes 90 - 180 = -90; server yaw uses [0, 360), and any other system gives 0.
     */
    public static float esNormalizedYaw(float yaw, ESCoordinateSystem coordSystem) {
        if (coordSystem == ESCoordinateSystem.ES_CS_Client_Mobile) {
            return esCanonicalYaw(yaw + 180.0f) - 180.0f;
        } else if (coordSystem == ESCoordinateSystem.ES_CS_Server) {
            return esCanonicalYaw(yaw);
        } else {
            return 0.0f;
        }
    }

    // Vincenty's inverse formula on the WGS84 ellipsoid
    public static double esCalculateGreatCircleDistance(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = lat1 * 0.017453292519943295;
        double phi2 = lat2 * 0.017453292519943295;
        double lambda1 = lon1 * 0.017453292519943295;
        double lambda2 = 0.017453292519943295 * lon2;
        // Points with mirrored latitudes and longitudes exactly pi apart are antipodal, where the
        // iteration may not settle, so the first latitude moves by 1e-5 radian.
        if (phi1 + phi2 == 0.0 && Math.abs(lambda1 - lambda2) == Math.PI) {
            phi1 += 1e-05;
        }
        // For the same point, including longitudes a full turn apart within 5e-11, this returns 0,
        // since sinSigma, a divisor below, would be 0.
        if (phi1 == phi2 && (lambda1 == lambda2 || Math.abs(Math.abs(lambda1 - lambda2) - 6.283185307179586) < 5e-11)) {
            return 0.0;
        }
        // Reduced latitudes: 0.9966471893352525 is 1 minus the flattening 0.0033528106647474805
        // used in the loop.
        double tanU1 = Math.tan(phi1) * 0.9966471893352525;
        double tanU2 = Math.tan(phi2) * 0.9966471893352525;
        // cos U is 1/sqrt(1 + tan^2 U); the tan factors make cosU1SinU2 equal cosU1·sinU2 and
        // sinU1SinU2 equal sinU1·sinU2.
        double cosU1 = 1.0 / Math.sqrt(tanU1 * tanU1 + 1.0);
        double sinU1 = cosU1 * tanU1;
        double cosU2 = 1.0 / Math.sqrt(tanU2 * tanU2 + 1.0);
        double cosU1CosU2 = cosU1 * cosU2;
        double cosU1SinU2 = tanU2 * cosU1CosU2;
        double sinU1SinU2 = tanU1 * cosU1SinU2;
        double lambda = lambda2 - lambda1;
        // The loop ends when iterations reaches 100, so at most 99 passes run if lambda never
        // settles.
        int iterations = 1;
        double cosSigma = 0.0;
        double sigma = 0.0;
        double cosSqAlpha = 0.0;
        double cos2SigmaM = 0.0;
        double cos2SigmaMTerm = 0.0;
        double sinSigma = 0.0;
        double sinAlpha;
        double c;
        // previousLambda starts one radian off so the first pass always runs; each update adds
        // that pass's flattening correction to the longitude difference, until lambda moves by
        // 5e-11 radian or less.
        for (double previousLambda = lambda + 1.0; Math.abs(previousLambda - lambda) > 5e-11 && iterations < 100;
                previousLambda = lambda, lambda = (1.0 - c)
                        * (((cos2SigmaMTerm * cosSigma * c + cos2SigmaM) * sinSigma * c + sigma) * sinAlpha)
                        * 0.0033528106647474805 + lambda2 - lambda1) {
            iterations++;
            double sinLambda = Math.sin(lambda);
            double cosLambda = Math.cos(lambda);
            double crossA = cosU2 * sinLambda;
            double crossB = cosU1SinU2 - sinU1 * cosU2 * cosLambda;
            sinSigma = Math.sqrt(crossA * crossA + crossB * crossB);
            cosSigma = cosLambda * cosU1CosU2 + sinU1SinU2;
            sigma = Math.atan2(sinSigma, cosSigma);
            sinAlpha = sinLambda * cosU1CosU2 / sinSigma;
            cosSqAlpha = 1.0 - sinAlpha * sinAlpha;
            // The division runs only for positive cosSqAlpha, which is 0 on an equatorial line,
            // leaving 2·sinU1·sinU2 there.
            cos2SigmaM = sinU1SinU2 + sinU1SinU2;
            if (cosSqAlpha > 0.0) {
                cos2SigmaM = cosSigma - cos2SigmaM / cosSqAlpha;
            }
            cos2SigmaMTerm = cos2SigmaM * cos2SigmaM * 2.0 - 1.0;
            c = ((-3.0 * cosSqAlpha + 4.0) * 0.0033528106647474805 + 4.0) * cosSqAlpha * 0.0033528106647474805 / 16.0;
        }
        // 0.006739496742276474 is f(2 - f)/(1 - f)^2 for that flattening; k1 below is (sqrt(1 +
        // u^2) - 1)/(sqrt(1 + u^2) + 1).
        double rootTerm = Math.sqrt(0.006739496742276474 * cosSqAlpha + 1.0) + 1.0;
        double k1 = (rootTerm - 2.0) / rootTerm;
        // bTerm is the series coefficient with its sign flipped, and 1 - 2·cos2SigmaMTerm equals 3
        // - 4cos^2(2sigmaM), so adding the bracket to sigma subtracts the correction.
        double bTerm = (0.375 * k1 * k1 - 1.0) * k1;
        // 3443.918466522678 nautical miles of 6076.115485564304 feet each is 6378137 metres; times
        // 1 - f it becomes the semi-minor axis, so with the scale (k1^2/4 + 1)/(1 - k1) the result
        // is in feet.
        return ((((sinSigma * sinSigma * 4.0 - 3.0) * (1.0 - cos2SigmaMTerm - cos2SigmaMTerm) * cos2SigmaM * bTerm / 6.0
                - cosSigma * cos2SigmaMTerm) * bTerm / 4.0 + cos2SigmaM) * sinSigma * bTerm + sigma)
                * ((k1 * k1 / 4.0 + 1.0) / (1.0 - k1)) * 3443.918466522678 * 0.9966471893352525
                * 6076.115485564304;
    }

    /**
     * Latitudes and longitudes are in degrees. The distance in feet is divided by rigHeightSrc,
     * which must not be 0.
     */
    public static ESPoseCalculation esCalculateTransition(float latitudeSrc, float longitudeSrc, float headingSrc, float altitudeSrc, float rigHeightSrc, float latitudeDst, float longitudeDst, float headingDst, float altitudeDst, float rigHeightDst) {
        // Dividing by rigHeightSrc puts both the distance and the height change in units of the
        // source rig height.
        float scale = 1.0F / rigHeightSrc;
        double srcLat = latitudeSrc;
        double dstLon = longitudeDst;
        double srcLon = longitudeSrc;
        double dstLat = latitudeDst;
        float distance = (float) esCalculateGreatCircleDistance(srcLat, srcLon, dstLat, dstLon) * scale;
        // Bearing relative to the source heading, wrapped into [0, 360): bearing 30 from heading
        // 350 gives -320 and so 40.
        float clickRotation = esCanonicalYaw((float) esCalculateGreatCircleHeading(srcLat, srcLon, dstLat, dstLon) - headingSrc);
        double clickRad = clickRotation * 0.017453292519943295;
        double cos = Math.cos(clickRad);
        double sin = Math.sin(clickRad);
        ESPoseCalculation result = new ESPoseCalculation();
        // Heading 0 points along -z and 90 along +x, so clickRotation 90 gives (distance, dy, 0).
        // dy is the scaled difference of altitude plus rig height.
        ESLinearAlgebra.esInitialize3f(result.getTranslation(), (float) sin * distance,
                scale * (altitudeDst + rigHeightDst - (altitudeSrc + rigHeightSrc)), (float) -cos * distance);
        result.setClickRotation(clickRotation);
        // Wrapped the same way, so heading 10 from heading 350 gives 20.
        result.setPanoramaRotation(esCanonicalYaw(headingDst - headingSrc));
        return result;
    }

    // Forward azimuth by Vincenty's inverse formula, in degrees
    public static double esCalculateGreatCircleHeading(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = lat1 * 0.017453292519943295;
        double phi2 = lat2 * 0.017453292519943295;
        double lambda1 = lon1 * 0.017453292519943295;
        double lambda2 = 0.017453292519943295 * lon2;
        if (phi1 + phi2 == 0.0 && Math.abs(lambda1 - lambda2) == Math.PI) {
            phi1 += 1e-05;
        }
        if (phi1 == phi2 && (lambda1 == lambda2 || Math.abs(Math.abs(lambda1 - lambda2) - 6.283185307179586) < 5e-11)) {
            return 0.0;
        }
        double tanU1 = Math.tan(phi1) * 0.9966471893352525;
        double tanU2 = 0.9966471893352525 * Math.tan(phi2);
        double cosU1 = 1.0 / Math.sqrt(tanU1 * tanU1 + 1.0);
        double sinU1 = cosU1 * tanU1;
        double cosU2 = 1.0 / Math.sqrt(tanU2 * tanU2 + 1.0);
        double cosU1CosU2 = cosU1 * cosU2;
        double cosU1SinU2 = cosU1CosU2 * tanU2;
        double sinU1SinU2 = cosU1SinU2 * tanU1;
        double lambda = lambda2 - lambda1;
        int iterations = 1;
        double sinSigma;
        double cosSigma;
        double sigma;
        double sinAlpha;
        double cos2SigmaM;
        double c;
        // tanU1 and tanU2 are reused in the loop for the terms of the azimuth
        for (double previousLambda = lambda + 1.0; Math.abs(previousLambda - lambda) > 5e-11 && iterations < 100;
                previousLambda = lambda, lambda = (1.0 - c)
                        * ((((cos2SigmaM * cos2SigmaM * 2.0 - 1.0) * cosSigma * c + cos2SigmaM) * sinSigma * c + sigma)
                                * sinAlpha) * 0.0033528106647474805 + lambda2 - lambda1) {
            iterations++;
            double sinLambda = Math.sin(lambda);
            double cosLambda = Math.cos(lambda);
            tanU1 = cosU2 * sinLambda;
            tanU2 = cosU1SinU2 - sinU1 * cosU2 * cosLambda;
            sinSigma = Math.sqrt(tanU1 * tanU1 + tanU2 * tanU2);
            cosSigma = cosLambda * cosU1CosU2 + sinU1SinU2;
            sigma = Math.atan2(sinSigma, cosSigma);
            sinAlpha = sinLambda * cosU1CosU2 / sinSigma;
            double cosSqAlpha = 1.0 - sinAlpha * sinAlpha;
            cos2SigmaM = sinU1SinU2 + sinU1SinU2;
            if (cosSqAlpha > 0.0) {
                cos2SigmaM = cosSigma - cos2SigmaM / cosSqAlpha;
            }
            c = ((-3.0 * cosSqAlpha + 4.0) * 0.0033528106647474805 + 4.0) * cosSqAlpha * 0.0033528106647474805 / 16.0;
        }
        // The loop runs at least once, so tanU1 and tanU2 hold the azimuth terms of the last pass;
        // modcrs moves atan2's (-pi, pi] into [0, 2pi), so -pi/2 becomes 3pi/2, which is 270
        // degrees.
        double heading = ESUtilities.modcrs(Math.atan2(tanU1, tanU2));
        return heading * 57.29577951308232;
    }

    /**
     * Writes a vector of length distance aimed by heading and pitch in degrees, on the axes of
     * esCalculateTransition: heading 0 along -z, 90 along +x, positive pitch toward +y, with the
     * level part shrunk by cos pitch. Heading 90, pitch 0 and distance 2 give about (2, 0, 0).
     */
    public static void calculateTranslation(ESVector3f translation, float heading, float pitch, float distance) {
        double headingRad = heading * 0.017453292519943295;
        double cosHeading = Math.cos(headingRad);
        double sinHeading = Math.sin(headingRad);
        double pitchRad = pitch * 0.017453292519943295;
        double cosPitch = Math.cos(pitchRad);
        double sinPitch = Math.sin(pitchRad);
        double dist = distance;
        ESLinearAlgebra.esInitialize3f(translation, (float) (sinHeading * cosPitch * dist), (float) (sinPitch * dist),
                (float) (-cosHeading * cosPitch * dist));
    }

    /**
     * Takes the direction from clickRotation and clickPitch rather than the geodetic bearing; the
     * positions set only the distance, scaled by 1/rigHeightSrc as in esCalculateTransition, and
     * clickRotation is stored unwrapped.
     */
    public static ESPoseCalculation esCalculateTransitionWithHotspotDir(float latitudeSrc, float longitudeSrc, float headingSrc, float altitudeSrc, float rigHeightSrc, float latitudeDst, float longitudeDst, float headingDst, float altitudeDst, float rigHeightDst, float clickRotation, float clickPitch) {
        float distance = (float) esCalculateGreatCircleDistance(latitudeSrc, longitudeSrc, latitudeDst, longitudeDst) * ((float) (1.0d / rigHeightSrc));
        ESPoseCalculation result = new ESPoseCalculation();
        calculateTranslation(result.getTranslation(), clickRotation, clickPitch, distance);
        result.setClickRotation(clickRotation);
        result.setPanoramaRotation(esCanonicalYaw(headingDst - headingSrc));
        return result;
    }
}
