package net.renveno.android.utils;

public class GPSCalculations
{
//________________________________________________________________________________________ WGStoCHy
//
	public static double WGStoCHy(double lat, double lng)
	{
		//Convert decimal angle to sexagesimal angle (e.g. 46°57'28.05" -> 46.572805)
		
		double lat_sex = DecToSexAngle(lat);
		// lat and lng are decimal degrees, in that order. WGStoCHx repeats these steps with
		// identical offsets, so the two must be changed together.
		double lng_sex = DecToSexAngle(lng);
		
		//AUXILIARY VALUES
		// (sexagesimal angle converted to seconds)
		double lat_sec = SexAngleToSeconds(lat_sex);
		double lng_sec = SexAngleToSeconds(lng_sex);
		
		//AUXILIARY VALUES (% Bern)
		double lat_aux = (lat_sec - 169028.66)/10000;

		//AUXILIARY VALUES (% Bern)
		double lng_aux = (lng_sec - 26782.5)/10000;
		
		//PROCESS Y
		double y = 	600072.37
				   + 211455.93 * lng_aux
				   - 10938.51 	* lng_aux * lat_aux
				   - 0.36 		* lng_aux * Math.pow(lat_aux, 2)
				   - 44.54 		* Math.pow(lng_aux, 3);
				
		return y;
	}
		
	//______________________________________________________________________________________ WGStoCHx
	//	
	public static double WGStoCHx(double lat, double lng)
	{

	//Convert decimal angle to sexagesimal angle (e.g. 46°57'28.05" -> 46.572805)

	double lat_sex = DecToSexAngle(lat);
	double lng_sex = DecToSexAngle(lng);
	 	
	//AUXILIARY VALUES
	// (sexagesimal angle converted to seconds)
	double lat_sec = SexAngleToSeconds(lat_sex);
	double lng_sec = SexAngleToSeconds(lng_sex);

	//AUXILIARY VALUES (% Bern)
	double lat_aux = (lat_sec - 169028.66)/10000;

	//AUXILIARY VALUES (% Bern)
	double lng_aux = (lng_sec - 26782.5)/10000;

	//PROCESS X
	double x = 	200147.07
			   + 308807.95 	* lat_aux
			   + 3745.25 	* Math.pow(lng_aux, 2)
			   + 76.63 		* Math.pow(lat_aux, 2)
			   - 194.56		* Math.pow(lng_aux, 2) * lat_aux
			   + 119.79		* Math.pow(lat_aux, 3);
	
			
	return x;
	}

	//________________________________________________________________________ Dec to Sexagesimal Angle
	//
	public static double DecToSexAngle (double dec)
	{
		// Packs degrees as DD.MMSS: 46.5 gives deg 46, min 30, sec 0 and returns 46.30. floor
		// rounds negatives down, so -0.5 becomes -1 + 0.30 = -0.70.
		int deg = (int)Math.floor(dec);
		int min = (int)Math.floor((dec-deg)*60);
		double sec = ((dec-deg)*60-min)*60;
		return deg + (min/100.) + (sec/10000.);
	}

	//_______________________________________________________________________ Sexagesimal Angle to Sec
	//
	public static double SexAngleToSeconds (double dms)
	{
		// Unpacks DecToSexAngle's DD.MMSS form into 3600*deg + 60*min + sec, e.g. 8.0 gives 28800
		// seconds.
		double deg = Math.floor(dms);
		double min = Math.floor((dms-deg)*100);
		double sec = ((dms-deg)*100-min)*100;
		return 60*min + sec + 3600*deg;	
	}
}
