// Stand-in for the AMap search SDK's GeocodeResult: only named by OnGeocodeSearchListener; nothing here geocodes forward.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
