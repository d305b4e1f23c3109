/*
 * Keeps lists of game entries fed in by the three Add methods and turns them into display sections
 * and recommendation strings. Init must run first, because it creates every list and sets up the
 * shared ImageLoader, and nothing else allocates them. Open re-sorts the stored entries into the
 * four static section lists just before starting MoreGameActivity, so the sections reflect what is
 * installed at that moment. Install checks, app launching, URLs, help and mail all go through the
 * Activity held in UnityPlayer.currentActivity.
 */
package com.elberex.MoreGame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class MoreGameManager
{
	/**
	 * Static so that code holding no manager instance can read the texts and sections; they are
	 * filled only by SetLanguageData and SortData.
	 */
	public static LanguageInfo	sLanguageInfo;
	public static List<GameInfo> sSelfInfos;		// ESection.Self
	public static List<GameInfo> sRecommendInfos;	// ESection.Recommend
	public static List<GameInfo> sHaveInfos;		// ESection.Have
	public static List<GameInfo> sNotHaveInfos;	// ESection.NotHave
	
	/**
	 * Raw entries in the order they were added; they are never cleared, so repeated Add calls
	 * accumulate.
	 */
	private List<GameInfo> mSelfsData,mRecommendsData,mNormalsData;
	
	public enum ESection
	{
		Recommend,
		Self,
		NotHave,
		Have,
	}
	
	public class LanguageInfo
	{
		public String Title,Close,Recommend,Current;
		public String Have,NotHave;
		public String Download,Open,Community,Help,Mail;
	}
		
	public class GameInfo
	{
		public String Pack,Icon,Name,Desc;
		public String DownloadPath,Pic_DownPath,CommunityPath,MailPath,Help;
	}
	
	public void Init()
	{
		sLanguageInfo = new LanguageInfo();
		
		sSelfInfos = new ArrayList<GameInfo>();
		sRecommendInfos = new ArrayList<GameInfo>();
		sHaveInfos = new ArrayList<GameInfo>();
		sNotHaveInfos = new ArrayList<GameInfo>();
		
		mSelfsData = new ArrayList<GameInfo>();
		mRecommendsData = new ArrayList<GameInfo>();
		mNormalsData = new ArrayList<GameInfo>();
		
		// ImageLoader is a process-wide singleton, configured here with the application context so
		// its setup is not tied to one Activity.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(GetActivity().getApplicationContext()).build();
		ImageLoader.getInstance().init(config);
	
	}
	
	public void Open()
	{
		Log("Open");
		
		SortData();
		
		Intent intent = new Intent(GetActivity(),MoreGameActivity.class);
		GetActivity().startActivity(intent);
	}
	
	/**
	 * Rebuilds the sections from scratch on each call; clearing first keeps repeated Opens from
	 * duplicating entries. Self entries are copied unchanged. Installed recommended and normal
	 * entries both land in Have, recommended ones first, while the rest go to Recommend or NotHave
	 * by their source list.
	 */
	private void SortData()
	{		
		sSelfInfos.clear();
		sRecommendInfos.clear();
		sHaveInfos.clear();
		sNotHaveInfos.clear();
		
		sSelfInfos.addAll(mSelfsData);
		
		for(GameInfo info : mRecommendsData)
		{
			if(IsPackageInstalled(info.Pack))
			{
				sHaveInfos.add(info);
			}
			else
			{
				sRecommendInfos.add(info);
			}
		}
				
		for(GameInfo info : mNormalsData)
		{
			if(IsPackageInstalled(info.Pack))
			{
				sHaveInfos.add(info);
			}
			else
			{
				sNotHaveInfos.add(info);
			}
		}
	}
		
	// First not-installed recommended game, otherwise a random not-installed normal game with a picture, otherwise "".
	public String getRecommendData()
	{
		// null marks "nothing found yet"; every path below replaces it, so the method never
		// returns null.
		String str = null;
		
		for(GameInfo info : mRecommendsData)
		{
			if(!IsPackageInstalled(info.Pack))
			{
				str = toRecommendString(info);
				break;
			}
		}
		
		List<String> lst = new ArrayList<String>();
		if(str == null)
		{
			System.out.println("Size:"+mNormalsData.size());

			for(GameInfo info : mNormalsData)
			{
				if(!IsPackageInstalled(info.Pack))
				{
					// Only entries with a non-empty picture path qualify, because the result
					// string carries that path.
					if(info.Pic_DownPath != null && info.Pic_DownPath.length() > 0)
					{
						lst.add(toRecommendString(info));
					}
				}
			}
			if(lst.size() > 0)
			{
				// Math.random() lies in [0,1), so with three candidates the product lies in [0,3)
				// and the cast truncates it to index 0, 1 or 2, never out of range.
				str = lst.get((int)(Math.random() * lst.size()));
			}
			else
			{
				str = "";
			}
		
		}
		
		return str;
	}
	
	private String toRecommendString(GameInfo info)
	{
		// Joins the two paths with "|", for example download path "a" and picture "b" give "a|b".
		return new StringBuilder().append(info.DownloadPath).append("|").append(info.Pic_DownPath).toString();
	}
	
	public void SetLanguageData(String title,String close,String recommend,String current,
			String have,String notHave,String download,String open,String community,String help,String mail)
	{
		Log("SetLanguageData");
		
		sLanguageInfo.Title = title;
		sLanguageInfo.Close = close;
		sLanguageInfo.Recommend = recommend;
		sLanguageInfo.Current = current;
		
		sLanguageInfo.Have = have;
		sLanguageInfo.NotHave = notHave;
		
		sLanguageInfo.Download = download;
		sLanguageInfo.Open = open;
		sLanguageInfo.Community = community;
		sLanguageInfo.Help = help;
		sLanguageInfo.Mail = mail;
	}
	
	/**
	 * Self entries get no Pack or DownloadPath, which matches SortData copying them without an
	 * install check.
	 */
	public void AddSelfData(String icon,String name,String desc,String communityPath,String help,String mailPath,String pic)
	{
		Log("AddSelfData");
		
		GameInfo info = new GameInfo();
		info.Icon = icon;
		info.Name = name;
		info.Desc = desc;
		info.CommunityPath = communityPath;
		info.Help = help;
		info.MailPath = mailPath;	
		info.Pic_DownPath = pic;
		
		mSelfsData.add(info);
	}
	
	public void AddRecommendData(String pack,String icon,String name,String desc,String downloadPath,String communityPath,String pic)
	{		
		Log("AddRecommendData");
		
		GameInfo info = new GameInfo();
		info.Pack = pack;
		info.Icon = icon;
		info.Name = name;
		info.Desc = desc;
		info.DownloadPath = downloadPath;
		info.CommunityPath = communityPath;
		info.Pic_DownPath = pic;
		
		mRecommendsData.add(info);
	}
	
	public void AddNormalData(String pack,String icon,String name,String desc,String downloadPath,String communityPath,String pic)
	{
		Log("AddNormalData");
		
		GameInfo info = new GameInfo();
		info.Pack = pack;
		info.Icon = icon;
		info.Name = name;
		info.Desc = desc;
		info.DownloadPath = downloadPath;
		info.CommunityPath = communityPath;
		info.Pic_DownPath = pic;
		
		mNormalsData.add(info);
	}
	
	public static void Log(String str)
	{
		Log.i("dev_user",str);
	}
	
	 private static Activity GetActivity()
     {
    	 return UnityPlayer.currentActivity;
     }
	 
	 public static Boolean IsPackageInstalled(String pname)
     {
		 Boolean flag = false;
         try
         {
        	 // getPackageInfo throws when the package is absent, so reaching the next line means
        	 // it is installed; any exception from these calls yields false.
        	 PackageManager mag = GetActivity().getPackageManager();
        	 mag.getPackageInfo(pname, 0);
        	 flag = true;
         }
         catch (Exception e)
         {
         }
         return flag;
     }
     
	 public static void OpenPackage(String pack)
     {
         try
         {
        	 Activity at = GetActivity();
             // Any exception while looking up or starting the launch intent is caught and only
             // logged.
             Intent it = at.getPackageManager().getLaunchIntentForPackage(pack);
             at.startActivity(it);
         }
         catch (Exception e)
         {
        	 Log("OpenPackage error:not found package");
         }
     }
     
	 public static void OpenUrl(String url)
     {
		 Uri uri = Uri.parse(url);
         Intent it = new Intent(Intent.ACTION_VIEW, uri);
         GetActivity().startActivity(it);
     }
     
	 public static void OpenHelp(GameInfo info)
     {
         // Passes the name and help text as extras keyed "Name" and "Help"; the help screen must
         // read the same keys.
         Intent intent = new Intent(GetActivity(), MoreGameHelpActivity.class);
         intent.putExtra("Name", info.Name);
         intent.putExtra("Help", info.Help);
         GetActivity().startActivity(intent);
     }
     
	 public static void SendMail(String mailPath)
     {
         Intent it = new Intent(Intent.ACTION_SEND);
         // EXTRA_EMAIL takes an array of addresses, so the single path is wrapped in a one-element
         // array.
         String[] tos = { mailPath };
         it.putExtra(Intent.EXTRA_EMAIL, tos);
         it.setType("plain/text");
         
         GetActivity().startActivity(it);
     }
     
     public static int GetResourceId(Activity activity,String type,String name)
     {
    	 // Resolves a resource by name at runtime; getIdentifier returns 0 when nothing matches.
    	 return activity.getResources().getIdentifier(name, type, activity.getPackageName());
     }
}
