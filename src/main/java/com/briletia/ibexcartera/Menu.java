/*
 * Backs the settings screen. It binds a hot-news checkbox and a market spinner to user
 * preferences, shows the device's ANDROID_ID with a copy button, and opens outside apps for
 * feedback, rating, sharing and following. The backup buttons copy each portfolio database file
 * between the app's database folder and the public Downloads folder, one way for backup and email
 * and the other way for restore. onResume and onRequestPermissionsResult keep those three buttons
 * enabled only while write-storage permission is granted, and permisoPedido stops the request from
 * repeating. zip and unzip are standalone helpers that work on plain file paths.
 */
package com.briletia.ibexcartera;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Menu extends AppCompatActivity {
	private Button exitButton;
    private Button feedback_btn;
    private Button rateus_btn;
    private Button followus_btn;
    private Button share_btn;
    private Button doBackup_btn;
    private Button restoreBackup_btn;
	private Button emailBackup_btn;
    private CheckBox hotnewsCB;
    private LinearLayout datosibex;
    private LinearLayout datosnasdaq;
    private Button btnMibex;

    /**
     * Request code checked in onRequestPermissionsResult to recognise the answer to the request
     * made in onResume.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1000;
	// Asked once per screen: a permission denied for good is refused at once, and the request
	// pauses and resumes the screen, which would ask again.
	private boolean permisoPedido = false;


    @Override
    public void onCreate(Bundle savedInstanceState){

    	super.onCreate(savedInstanceState);

		setContentView(R.layout.menu);
	    hotnewsCB=findViewById(R.id.hotnews);
	    // The box is set from the stored preference before its listener is attached, so this
	    // initial setChecked does not write the preference back.
	    if(PrefsUser.isEnabledHotNews(Menu.this)){
			hotnewsCB.setChecked(true);
	    } else {
			hotnewsCB.setChecked(false);
		}

		hotnewsCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
					// Every toggle is saved at once, so there is no separate save step when
					// leaving the screen.
					PrefsUser.setHotNews(Menu.this, isChecked);
			}
		});

        doBackup_btn = (Button) findViewById(R.id.doBackup);
		doBackup_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				doBackup();
			}
		});
		restoreBackup_btn = (Button) findViewById(R.id.restoreBackup);
		restoreBackup_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				restoreBackup();
			}
		});
		emailBackup_btn = (Button) findViewById(R.id.emailBackup);
		emailBackup_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				emailBackup();
			}
		});

    	feedback_btn=(Button) findViewById(R.id.feedback);
    	feedback_btn.setOnClickListener( new Button.OnClickListener()  {
			public void onClick(View v) {
				feedback();
        }          
      });

    	rateus_btn=(Button) findViewById(R.id.rateus);
    	rateus_btn.setOnClickListener( new Button.OnClickListener()  {
			public void onClick(View v) {
				rateus();
        }          
      });
      
    	share_btn=(Button) findViewById(R.id.share);
    	share_btn.setOnClickListener( new Button.OnClickListener()  {
			public void onClick(View v) {
				share();
        }          
      });

    	followus_btn=(Button) findViewById(R.id.folowUs);
    	followus_btn.setOnClickListener( new Button.OnClickListener()  {
			public void onClick(View v) {
				followUs(null);
			}
      });
      
    	exitButton = (Button) findViewById(R.id.exit);
    	exitButton.setOnClickListener( new Button.OnClickListener()  {
			public void onClick(View v) {
		         // The screen finishes and the launcher's home screen is brought forward, so the
		         // app goes to the background instead of showing the screen underneath.
		         finish();
		         Intent startMain = new Intent(Intent.ACTION_MAIN);
		         startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		         startMain.addCategory(Intent.CATEGORY_HOME);
		         startActivity(startMain);        
		     }
       });

        TextView deviceid=(TextView) findViewById(R.id.deviceid);
		// The ID is read from the system each time, both for display and for the copy button
		// below.
		String android_id = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Imprimir el ID del dispositivo
		Log.d("DEVICEID", android_id);
		deviceid.setText(android_id);

		Button copyDeviceId=(Button) findViewById(R.id.copy_deviceid);
		copyDeviceId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				// The ID is fetched again rather than read from the TextView, so the copied text
				// does not depend on the label's contents.
				ClipData clip = ClipData.newPlainText("simple text", Settings.Secure.getString(Menu.this.getContentResolver(), Settings.Secure.ANDROID_ID));
				clipboard.setPrimaryClip(clip);

				Toast.makeText(Menu.this, "Copiado", Toast.LENGTH_SHORT).show();

			}
		});

		Spinner sIndice = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Mercados.getNombres());

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sIndice.setAdapter(dataAdapter);
		// The stored index symbol is turned into a spinner position so the current choice is shown
		// on open.
		sIndice.setSelection(Mercados.getPositionIndex(PrefsUser.getIndex(Menu.this)));
		sIndice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				PrefsUser.setINDEX(Menu.this, Mercados.mercados.get(position).getSimbolo());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

    }

	@Override
	public void onResume() {
		// This runs on every return to the foreground, including when the permission dialog
		// closes, so button state is rechecked each time.
		super.onResume();

		// compruebo si permiso de escritura concedido.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Backup, restore and email stay disabled while permission is missing, so none of them
			// can run without write access.
			doBackup_btn.setEnabled(false);
			restoreBackup_btn.setEnabled(false);
			emailBackup_btn.setEnabled(false);

			// No explanation needed, we can request the permission.
			if (!permisoPedido && !ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				permisoPedido = true;
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
			}
		} else {
			doBackup_btn.setEnabled(true);
			restoreBackup_btn.setEnabled(true);
			emailBackup_btn.setEnabled(true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					doBackup_btn.setEnabled(true);
					restoreBackup_btn.setEnabled(true);
					emailBackup_btn.setEnabled(true);

				} else {

					doBackup_btn.setEnabled(false);
					restoreBackup_btn.setEnabled(false);
					emailBackup_btn.setEnabled(false);
				}
				return;
			}
		}
	}


	/**
	 * Copies every portfolio database to Downloads the same way doBackup does, then offers those
	 * files as attachments through a chooser.
	 */
	void emailBackup(){
		try {
			File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			// An empty recipient list and subject leave both for the user to fill in the mail app.
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			String textPart="En este email se encuentra adjunto el fichero de copia de seguridad de su cartera con el nombre 'Valores'. En caso de tener múltiples carteras además del archivo anterior tendrá un fichero por cada cartera con el nombre: Valores1, Valores2,...Para importar su cartera en otro teléfono: \n\n1) Abra este email en dicho teléfono y descargue los ficheros. Normalmente se guardan en la carpeta 'Download'.\n2) Pulse la opción de 'Restaurar Copia Seguridad' en la app. (Configuración -> Restaurar Copia Seguridad'\n3) Compruebe que las carteras se han migrado correctamente, en caso contrario, los fichero podrían encontrarse en una cartera diferente a 'Download',en tal caso debe moverlos a dicha carpeta usando un administrador de archivos como 'Astro' y repetir el paso 2).";
			emailIntent.putExtra(Intent.EXTRA_TEXT, textPart);

			emailIntent.setType("message/rfc822");

			// When Downloads is not writable, nothing is sent and no message is shown.
			if (sd.canWrite()) {


				List<String> items = new ArrayList<String>();
				items = Prefs.getAllCarterasFicheros(Menu.this);
				ArrayList<Uri> uris = new ArrayList<Uri>();

				for (int i = 0; i < items.size(); i++) {

					String backupDBPath = items.get(i);
					File currentDB = getDatabasePath(items.get(i));
					File backupDB = new File(sd, backupDBPath);
					if (currentDB.exists()) {
						// FileOutputStream empties the target first, and transferFrom copies
						// src.size() bytes from position 0, so each copy replaces the old backup
						// completely.
						FileChannel src = new FileInputStream(currentDB).getChannel();
						FileChannel dst = new FileOutputStream(backupDB).getChannel();
						dst.transferFrom(src, 0, src.size());
						src.close();
						dst.close();
						Toast.makeText(getBaseContext(), "OK", Toast.LENGTH_LONG).show();


					}
					// The Uri is added whether or not the database existed, so whatever file of
					// that name is already in Downloads is the one attached.
					uris.add(android.net.Uri.fromFile(backupDB));
				}
				emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				startActivityForResult(Intent.createChooser(emailIntent, "Email App:"), 1);

			}

		}catch (Exception e) {
			// Any exception ends the loop, and files copied before it stay in Downloads.
			Toast.makeText(getBaseContext(), "ERROR", Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Writes each portfolio database into Downloads under the same file name it has in the app.
     * restoreBackup later looks up those same names there.
     */
    void doBackup () {
        try {
            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (sd.canWrite()) {
                

                	List<String>items = new ArrayList<String>();
                	items = Prefs.getAllCarterasFicheros(Menu.this);

                	
                	// One copy is made per name from Prefs.getAllCarterasFicheros, and an "OK"
                	// toast is shown for each file actually copied. Names with no local database
                	// are skipped without a message.
                	for(int i=0;i<items.size();i++) {


    				String backupDBPath = items.get(i);
    				File currentDB = getDatabasePath(items.get(i));
    				File backupDB = new File(sd, backupDBPath);
    				if (currentDB.exists()) {
    				    FileChannel src = new FileInputStream(currentDB).getChannel();
    				    FileChannel dst = new FileOutputStream(backupDB).getChannel();
    				    dst.transferFrom(src, 0, src.size());
    				    src.close();
    				    dst.close();
    					Toast.makeText(getBaseContext(), "OK", Toast.LENGTH_LONG).show();

    				    
    				}
                	}

				
            }
            else {
            	// Downloads is not writable, which is the case when storage is unavailable or not
            	// permitted.
            	Toast.makeText(this, "ERROR", Toast.LENGTH_LONG).show();
            }
        } 
        catch (Exception e) {
        	Toast.makeText(getBaseContext(), "ERROR", Toast.LENGTH_LONG).show();
        }
    }

    
    /**
     * Copies backups from Downloads over the app's databases, trying names in the fixed sequence
     * Valores, Valores1, Valores2 and so on.
     */
    void restoreBackup() {
    	String DBNAME="Valores";
        try {
            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            
            

				// The loop stops at the first name with no backup. For example, with Valores and
				// Valores1 in Downloads, i=0 and i=1 are restored and i=2 breaks. With no plain
				// Valores file, nothing is restored.
				for(int i=0;i<100;i++) {
					if(i!=0) {
						DBNAME="Valores"+i;
					}
				    File currentDB = getDatabasePath(DBNAME);
				    // Si no existe lo creo antes de restaurarlo.
					if (!currentDB.exists()) {
						ValoresDBAdapter valorDB=new ValoresDBAdapter(this,DBNAME,null);
						valorDB.getReadableDatabase();
						currentDB = getDatabasePath(DBNAME);
					}
					File backupDB = new File(sd, DBNAME);
					if (!backupDB.exists()) break;
				    FileChannel src = new FileInputStream(backupDB).getChannel();
				    FileChannel dst = new FileOutputStream(currentDB).getChannel();
				    dst.transferFrom(src, 0, src.size());
				    src.close();
				    dst.close();
				    // Extra portfolios are registered by name. For example, restoring Valores2
				    // calls Prefs.setCartera with "Cartera 2", while index 0 needs no
				    // registration.
				    if(i>0) {
				    Prefs.setCartera(Menu.this, "Cartera "+i);
				    }
					Toast.makeText(getBaseContext(),"OK", Toast.LENGTH_LONG).show();

				}
            
        }
        catch (Exception e) {
        	// Any failure stops the loop, and databases already overwritten keep their restored
        	// contents.
        	Toast.makeText(getBaseContext(), "ERROR", Toast.LENGTH_LONG).show();
        }
    }
	/**
	 * Opens a chooser for a plain-text message with a fixed recipient and a subject built from the
	 * app name.
	 */
	public void feedback() {
		String[] TO = {"feedback@mail.example"};
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		
			emailIntent.setType("text/plain");

		emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback "+getResources().getString(R.string.app_name));

		startActivity(Intent.createChooser(emailIntent, "Email.."));
	}
    
    	
	/**
	 * Uses the market: scheme with this app's package name so that a store app opens on its own
	 * page.
	 */
	public void rateus(){
		String url="market://details?id="+getApplicationContext().getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Shares a fixed text line through any app that accepts plain text, in a chooser titled with
	 * R.string.share.
	 */
	public void share(){
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "IBEX. Bolsa y Cartera de valores - https://play.google.com/store/apps/details?id=com.example.cartera");
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));

	}

	/**
	 * vista is never read, and onCreate passes null.
	 */
	public void followUs(View vista){

		Intent appFbIntent = new Intent(Intent.ACTION_VIEW);
		appFbIntent.setData(Uri.parse("https://twitter.com/example_cartera"));
		startActivity(appFbIntent);
	
	}
	/**
	 * Opens a fixed store page in whatever app handles the link. The View argument is not read.
	 */
	public void english(View v){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.pronunciation"));
		startActivity(browserIntent);

	}
	/**
	 * Opens a fixed developer page the same way. The View argument is not read.
	 */
	public void creamunapps(View v){

		final Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev"));

		startActivity(browserIntent);
	}	
	
	/**
	 * Chunk size in bytes for both the read buffer and the BufferedInputStream in zip.
	 */
	int BUFFER= 100;

	/**
	 * Packs the given files into one archive at zipFileName. Errors are only printed, so the
	 * caller cannot tell a partial archive from a complete one.
	 */
	public void zip(String[] _files, String zipFileName) {
		try  {
			BufferedInputStream origin = null;
			FileOutputStream dest = new FileOutputStream(zipFileName);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			byte data[] = new byte[BUFFER];

			for(int i = 0; i < _files.length; i++) {
				Log.v("Compress", "Adding: " + _files[i]);
				FileInputStream fi = new FileInputStream(_files[i]);
				origin = new BufferedInputStream(fi, BUFFER);

				// Only the text after the last "/" is used as the entry name, so "a/b/Valores"
				// becomes "Valores". Two paths ending in the same name make ZipOutputStream throw
				// for a duplicate entry, which ends the whole zip.
				ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
				out.putNextEntry(entry);
				int count;

				// read returns -1 at the end of the file. Each loop writes exactly the count bytes
				// read, which may be fewer than BUFFER on the last pass.
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}

			// Closing the stream writes the archive's central directory. Without it the file would
			// not be a readable zip.
			out.close();
		} catch(Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Extracts the files of zipFile into location. The name is appended directly to location, so
	 * location must end with a separator: "/x/" plus "a.txt" gives "/x/a.txt".
	 */
	public void unzip(String zipFile, String location) {
		try {
			FileInputStream fin = new java.io.FileInputStream(zipFile);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
					// Directory entries are skipped and no folders are created. A nested file
					// whose parent folder is missing makes FileOutputStream throw, which ends the
					// whole extraction.
					if (ze.isDirectory()) {
						continue;
					}

				// Descarta entradas que salgan del directorio destino.
				File outFile = new File(location + ze.getName());
				// Canonical paths resolve ".." and links before the prefix test, which ends in a
				// separator so that a sibling folder such as "/x2" does not pass for "/x".
				if (!outFile.getCanonicalPath().startsWith(new File(location).getCanonicalPath() + File.separator)) {
					continue;
				}
				FileOutputStream fout = new FileOutputStream(outFile);
				// Copies one byte at a time. zin.read returns -1 at the end of the current entry,
				// not at the end of the archive.
				for (int c = zin.read(); c != -1; c = zin.read()) {
				fout.write(c);
				}
			zin.closeEntry();
			fout.close();
			}
			zin.close();
		} catch (Exception e) {
			System.out.println(e);
		}
	}




}
