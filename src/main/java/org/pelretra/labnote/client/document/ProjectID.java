/*
 * Identifies a project by its creator's name and email plus a project name, written by toString as
 * "name <email> project". parseID reverses that form. Equality, hashing and ordering all use the
 * three fields.
 */
package org.pelretra.labnote.client.document;

import java.io.Serializable;

import org.pelretra.labnote.client.favourite.FavouriteObject;

/*******************************************************************************
 * The ID of a project is a triple - who made it, and a name
 ******************************************************************************/
public class ProjectID implements Serializable, Comparable<ProjectID>,FavouriteObject<ProjectID>{
	public static final int maxLength = 500;
	
	private String name, email, project;
	
	public ProjectID(String name, String email, String project) {
		this.name=name;
		this.email=email;
		this.project=project;
	}

	public ProjectID(AuthorID author, String projectname) {
		this.name=author.getName();
		this.email=author.getEmail();
		this.project=projectname;
	}


	public String toString() {
		return name+" <"+email+"> "+project;
	}
	
	public boolean equals(Object obj) {
		boolean result=false;
		if(obj instanceof ProjectID) {
			ProjectID other=(ProjectID)obj;
			if(name.equals(other.name) && 
					email.equals(other.email) &&
					project.equals(other.project)) {
				result=true;
			}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return name.hashCode() + email.hashCode()+project.hashCode();
	}
	
	/**
	 * Orders by name first, then email, then project, so IDs from one creator sort next to each
	 * other.
	 */
	@Override
	public int compareTo(ProjectID other) {
		int compName=name.compareTo(other.name);
		if(compName==0) {
			compName=email.compareTo(other.email);
			if(compName==0) {
				compName=project.compareTo(other.project);
			}
		}
		return compName;
	}
	
	/**
	 * Uses the last '<' and '>'. For "jane <jdoe> Foo" this gives name "jane", email "jdoe" and
	 * project "Foo", with index2+2 skipping the space. When the text has no '<', index is -1 and
	 * charAt throws StringIndexOutOfBoundsException.
	 */
	public static ProjectID parseID(String text) {
		int index=text.lastIndexOf("<");
		int index2=text.lastIndexOf(">");
		
		if(text.charAt(index-1)!=' ')
			throw new RuntimeException("Parse error: No space before <");
		
		String name=text.substring(0,index-1);
		String email=text.substring(index+1,index2);
		String group=text.substring(index2+2);
		return new ProjectID(name, email, group);
	}


	public String getName() {
		return name;
	}
	public String getEmail() {
		return email;
	}

	public static void main(String[] args) {
		System.out.println(parseID("jane <jdoe> Foo"));
	}


	public String getProject() {
		return project;
	}

}
