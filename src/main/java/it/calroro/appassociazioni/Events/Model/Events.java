/*
 * Plain holder for one event's display fields, each stored as a string by the constructor and read
 * directly through the public fields.
 */
package it.calroro.appassociazioni.Events.Model;

public class Events {
	
	public String Title;
	public String Banner;
	public String Date; 
	public String Location;
	public String Hour;
	public String UrlDetailsPage;
	
	public Events(String title, String banner, String date,  String location, String hour, String urlDetailsPage) {
		this.Title = title;
		this.Banner = banner;
		this.Date = date;
		this.Location = location;
		this.Hour = hour;
		this.UrlDetailsPage = urlDetailsPage;
	}
	
}
