/*
 * Talks to a web forum over HTTP and parses its replies into in-memory topics and messages. The
 * constructor stores the Context in a static field and registers the device, using its Android ID
 * as both user name and password, until a registration is recorded in Prefs. Reads go through
 * Connect, which turns a GET body into a string; getTopics then parses an Atom feed and getPosts
 * parses a list split on <sep>. Both insert at index 0 of the shared topics and messages lists, so
 * each list ends up in the reverse of the server's order. Writes go through postConnection, which
 * returns null on any failure.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Forum {
	/**
	 * The GET endpoints are read through Connect and the POST endpoints through postConnection;
	 * FORUMID is sent as the forum id and is also used to filter the topics in the index feed.
	 */
	private static final String URL_GET_POSTS="http://forum.example/app_get_posts_reputacion.php";
	static final String URL_LOGIN_USER="https://forum.example/app_user_login.php";
	private static final String URL_GET_USERNAME = "http://forum.example/app_get_username_db.php";
	static final String URL_USER_POST="https://forum.example/app_user_post.php";
	static final String URL_REGISTER_USER="https://forum.example/app_user_registration.php";
	static final String URL_INDEX_FORUM="http://forum.example/feed.php?mode=topics";
    static final String URL_TOPIC="http://forum.example/feed.php";
    static final int FORUMID = 2;
	/**
	 * Filled by getTopics in index mode and read by ForumActivity; nothing here clears it, so
	 * repeated calls on one Forum keep adding entries.
	 */
	List<Topic> topics= new ArrayList<Topic>();
	List<Message> messages= new ArrayList<Message>();
	/**
	 * Static, so every Forum instance shares it and each constructor call replaces it; postMessage
	 * reads the alias through it.
	 */
	private static Context context;
	/**
	 * Used as user name and password in every POST, and as deviceid in getUsernameServer.
	 */
	public String android_id;
	
	/**
	 * May make a network call through register, so it belongs off the main thread, as in
	 * ForumActivity.run.
	 */
	Forum(Context ctx){
		context = ctx;
		android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!Prefs.isForumRegistered(ctx)){
			String response = this.register();
			// The == test matches because postConnection returns its initial "" literal unchanged
			// when the server sends no lines; a null reply from a failed POST leaves the device
			// unregistered, so registration is tried again next time.
			if (response == "") Prefs.setForumRegistered(ctx);
		}
	}
	
	/**
	 * Returns the raw body, or "" when the GET fails; ForumActivity treats any non-empty value as
	 * the user's fixed name.
	 */
	String getUsernameServer(){
		return Connect(URL_GET_USERNAME+"?deviceid="+android_id, false);	
	}

	/**
	 * Returns the server's reply, null if the POST failed, or "" if UTF-8 is unsupported;
	 * URLEncoder turns the @ in the email into %40.
	 */
	String register () {
        String response;
        String username = android_id;
        String password = android_id;
        String email = "user@mail.example";
        
        try {
			String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
			data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8"); 
			data += "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
			response = postConnection(data,URL_REGISTER_USER);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        return response;
    }
	
	/**
	 * Posts the same device-id credentials as register, without the email field.
	 */
	void login() {
        String response;
        String username = android_id;
        String password = android_id;
        
        try {
			String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
			data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
			response = postConnection(data,URL_LOGIN_USER);
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Returns 0 for any non-null reply, including an empty one, and -1 for an empty message, an
	 * encoding failure or a failed POST. The saved alias is prefixed, so alias A and text hi are
	 * sent as "A: hi".
	 */
	public int postMessage (String message, String topic) {
        String username = android_id;
        String password = android_id;
        String forumid = String.valueOf(FORUMID);
        int result=-1;   
        if (!message.equals("")) {
        	String user = Prefs.getAliasForum(context);
        	message = user + ": "+message;
        	try {
	        	String data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
	        	data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8"); 
	        	data += "&" + URLEncoder.encode("forum_id", "UTF-8") + "=" + URLEncoder.encode(forumid, "UTF-8");
	        	data += "&" + URLEncoder.encode("topic_id", "UTF-8") + "=" + URLEncoder.encode(topic, "UTF-8");    	
	        	data += "&" + URLEncoder.encode("message", "UTF-8") + "=" + URLEncoder.encode(message, "UTF-8");
	            String respuesta = postConnection(data,URL_USER_POST);
	            Log.d("respuesta",""+respuesta);
	            if (respuesta != null) result=0;
            } catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
        }  
        return result;
    }

	void getPosts(String topic, int offset) {
		// The topic and offset go into the query unencoded; for example topic 15 and offset 0 give
		// ?f=2&t=15&i=0.
		String url_get = URL_GET_POSTS+"?f="+FORUMID+"&t="+topic+"&i="+offset;
		String posts = Connect(url_get, true);
		String[] postsArray = posts.split("<sep>");
		// each post takes five fields: id, user, content, date, reputation
		for (int i=0; i<postsArray.length-4;) {
			String postid = postsArray[i++];
			String user = postsArray[i++];
			// The author's name is prepended in parentheses, so user X with text hi becomes
			// "(X)hi".
			String content = "("+user+")"+postsArray[i++];
			String pubdate = postsArray[i++];
			String userReputation = postsArray[i++];
			Message message = new Message(user,pubdate, postid, "", content);
			message.user.reputacion=userReputation;
			messages.add(0,message);
		}
	}
	
	/**
	 * Scans the feed with plain string searches, not an XML parser. With a topic id it reads that
	 * topic's feed and adds each entry as a Message; otherwise it reads the index and adds only
	 * the topics whose category names FORUMID.
	 */
	void getTopics(String topicId) {
		String index;
		if(topicId!="" && topicId != null){
			index = Connect(URL_TOPIC+"?f="+FORUMID+"&t="+topicId, false);
		}else{
			index = Connect(URL_INDEX_FORUM, false);
		}
		
		// indexOf returns -1 once no further entry exists, which ends the loop.
		int start = index.indexOf("<entry>", 0);
		while (start > 0 && start < index.length()){
			// 7 is the length of <entry>, so start moves to the entry's body.
			start +=7;
			int end = index.indexOf("</entry>",start);
			if (end!=-1) {
				String entry=index.substring(start,end);
				// 8 is the length of </entry>; if the closing tag is missing, the entry is
				// skipped.
				start = end+8;
				Log.d("entrada", entry);
				int author = entry.indexOf("<author><name>",0);
				String name="";
				if (author!=-1) {
					// 14 is the length of <author><name>; an entry with no author keeps an empty
					// name.
					int anombre = author+14;
					String nombre=entry.substring(anombre, entry.indexOf("</name></author>",anombre));
					name=parseSpecialChars(nombre);
				}
					
				int apub = entry.indexOf("<published>", 0);
				// 11 is the length of <published>.
				String pub = entry.substring(apub+11,entry.indexOf("</published>",apub+11));
				
				int aidtag = entry.indexOf("<id>", 0);
				// The topic id is the value of t= inside <id>, read up to the next &; an id ending
				// in ?f=2&t=57&p=9 gives 57.
				int aentryid=entry.indexOf("t=",aidtag+4);
				String entryid=entry.substring(aentryid+2, entry.indexOf("&",aentryid+2));
				
				int aatitle=entry.indexOf("<title type=\"html\">",0);
				// 19 is the length of <title type="html">.
				String atitle=entry.substring(aatitle+19,entry.indexOf("</title>",aatitle+19));
				String title=parseSpecialChars(atitle);
				
				int amessage = entry.indexOf("<content",0);
				// The <content tag may carry attributes, so the body starts after its next >; 8
				// skips "<content".
				int ml = entry.indexOf(">", amessage+8);
				String message = entry.substring(ml+1,entry.indexOf("</content>",ml+1));
				// Drops the trailing statistics paragraph so that only the post text remains.
				int statssub = message.indexOf("<p>Statistics:");
				if (statssub!=-1) {
					message=message.substring(0, statssub);
				}
				String content = parseSpecialChars(message);
				
				int acategory = entry.indexOf("<category",0);
				//id="f=2"
				int aid=entry.indexOf("f=",acategory+9);
				// Reads the value of f= inside <category> up to the closing quote; 9 skips
				// "<category".
				String sid = entry.substring(aid+2, entry.indexOf("\"",aid+2));
				sid = parseSpecialChars(sid);				
				int astats = entry.indexOf("<p>Statistics:",0);
				String replies="";
				if (astats>0) {
					// The reply count is the word after "Replies ", so "Replies 12 |" gives "12";
					// it stays empty when there is no statistics paragraph.
					int areplies = entry.indexOf("Replies ");
					if (areplies>=0) {
						replies = entry.substring(areplies+8,entry.indexOf(" ",areplies+8));		
					}
				}
					
				// A non-numeric forum id makes Integer.valueOf throw NumberFormatException.
				if (topicId=="") {
					if (Integer.valueOf(sid)==FORUMID) {
						topics.add(0,new Topic(name, pub, entryid,title,content,replies, ""));
					}
				} else {
					Message message2 = new Message(name,pub, entryid,title,content);
					messages.add(0,message2);
				}
			}
			// Searches on from the end of the entry just handled.
			start = index.indexOf("<entry>", start);
		}
	}
	/**
	 * Reads the whole GET body in chunks of 2000 chars, decoding it as ISO-8859-1 when forceLatin1
	 * is set and with the platform default charset otherwise. Returns "" when no stream was opened
	 * or when reading fails.
	 */
	private String Connect(String url, boolean forceLatin1) {
		InputStream is;
		String result = "";
		try {
			is = OpenHttpConnection(url);
			InputStreamReader inputStreamReader;
			if (forceLatin1 && is!=null) {
				inputStreamReader = new InputStreamReader(is, "ISO-8859-1");
			} else {
				if (is!=null)
					inputStreamReader = new InputStreamReader(is);
				else 
					inputStreamReader=null;
			}
			int tam=2000;
			char[] resp = new char[tam];	
			if(is == null)
				return result;
			
			if (is!=null) {
				try {
					int len=0; 
					while ((len = inputStreamReader.read(resp)) > 0) {
							result += String.copyValueOf(resp,0,len);
							tam=2000;
							resp = new char[tam];
					}
				
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					return "";
				} 
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
			return "";
		} 
		return result;
	}
	
	/**
	 * Holds a poster's name and a reputation string; only getPosts sets the reputation.
	 */
	public class User {
		public User(String user) {
			this.user=user;
		}
		String user;
		String reputacion="";
	}
	
	/**
	 * A read-only topic record; the five-argument constructor leaves replies and views empty.
	 */
	public class Topic {
		public Topic(String user, String pub, String id, String title, String content) {
			this.user = new User(user);
			this.pub=pub;
			this.id=id;
			this.title=title;
			this.content=content;
			this.replies="";
			this.views="";
		}
		
		public Topic(String user, String pub, String id, String title, String content,
				String replies, String vistas) {
			this.user = new User(user);
			this.pub=pub;
			this.id=id;
			this.title=title;
			this.content=content;
			this.replies=replies;
			this.views=vistas;
		}

		private final User user;
		private final String pub;
		private final String id;
		private final String title;
		private final String content;
		private final String replies;
		private final String views;
		List<Message> messages= new ArrayList<Message>();
		
		String getPub() {
			return pub;
		}
		String getId() {
			return id;
		}
		String getTitle() {
			return title;
		}
		String getContent() {
			return content;
		}

		public String getReplies() {
			return replies;
		}

		public String getViews() {
			return views;
		}
	}
	
	/**
	 * A read-only post; its user is built from the name string, with an empty reputation until
	 * getPosts sets it.
	 */
	public class Message {
		private final User user;
		private final String pub;
		private final String id;
		private final String title;
		private final String content;

		Message(String user, String pub, String id, String title, String content) {
			this.user = new User(user);
			this.pub=pub;
			this.id=id;
			this.title=title;
			this.content=content;
		}
		
		public String getTitle() {
			return title;
		}
		public String getContent() {
			return content;
		}
		public String getUser() {
			return user.user;
		}
		public String getUserReputation() {
			return user.reputacion;
		}
		public String getPubdate() {
			// Turns an ISO timestamp into display text: yyyy-mm-ddT10:15:00+01:00 becomes
			// "yyyy-mm-dd 10:15:00". Strings of six characters or fewer come back with only T
			// replaced.
			String date = pub.replace('T', ' ');
			int index = date.length()-6;
			if (index>0) {
				date = date.substring(0,index);
			}						
			return date;
		}
		public String getPub() {
			return pub;
		}
		public String getId() {
			return id;
		}
	}
	
	/**
	 * Decodes only these four entities and strips CDATA markers. Because &amp; is replaced first,
	 * &amp;lt; becomes &lt; and then <.
	 */
	String parseSpecialChars(String s) {
		s=s.replace("&amp;", "&");
		s=s.replace("&lt;", "<");
		s=s.replace("&gt;", ">");
		s=s.replace("&apos;", "'");
		s=s.replace("<![CDATA[", "");
		s=s.replace("]]>", "");
		return s;
	}
	/**
	 * Returns the content stream of the response whatever its status code, or null after any
	 * exception; Connect turns that null into an empty body.
	 */
	private InputStream OpenHttpConnection(String urlString)
	    		throws IOException {
		    InputStream in = null;
		    try {
		    	HttpGet httpget = new HttpGet(urlString); 
		    	
		    	HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				// The default value is zero, that means the timeout is not used. 
				int timeoutConnection = 3000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 5000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpclient.execute(httpget);
			    in = httpResponse.getEntity().getContent();
		    } catch (Exception ex) {
		        ex.printStackTrace();
		    }
		    return in;
	}
	
	/**
	 * Sends data as the request body and returns the reply lines joined without line breaks. An
	 * HTTP error status makes getInputStream throw, which leads to null.
	 */
	String postConnection(String data, String url) {
		String result="";
		try {
          URL urla = new URL(url);
          URLConnection conn = urla.openConnection();
          // Enabling output makes the HTTP connection send a POST.
          conn.setDoOutput(true);
          OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
          wr.write(data);
          wr.flush();
          BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));

          String line;
          while ((line = rd.readLine()) != null) {
      		Log.d("linea", line);
          	result += line;
          }
          wr.close();
          rd.close();
          Log.d("respuestaPOST",result);        
      }
      catch (Exception e) {
      	Log.d("respuestaPOST",result);  
      	// null, not "": an empty answer is a successful registration.
      	return null;
      }
		return result;
	}
	
}
